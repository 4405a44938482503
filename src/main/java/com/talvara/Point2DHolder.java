package com.talvara;

/**
 * Base of the shape edges (move, line, curve, cubic): the point the edge goes to, in pixels.
 */
public abstract class Point2DHolder extends ShapeElement {

    protected TwipPoint point;

    public Point2DHolder(double x, double y) {
        point = new TwipPoint(x, y);
    }

    /** Moves the edge by the given offsets. */
    public void setCoordinates(double dx, double dy) {
        point.translate(dx, dy);
    }

    public double getX() {
        return point.getX();
    }

    public double getY() {
        return point.getY();
    }

    public TwipPoint getAnchor() {
        return point;
    }
}
