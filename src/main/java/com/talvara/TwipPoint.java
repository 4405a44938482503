package com.talvara;

import java.awt.geom.Point2D;

/**
 * A Point2D.Double which simplifies conversion to Twips
 * 
 */
public class TwipPoint extends Point2D.Double {
    /**
     * Creates a point at the origin
     */
    public TwipPoint() {
    }

    /**
     * Creates a point at the given coordinates
     * 
     * @param x
     *                x coordinate of the new point
     * @param y
     *                y coordinate of the new point
     */
    public TwipPoint(double x, double y) {
        super(x, y);
    }

    /**
     * Creates a copy of the given point
     * 
     * @param point
     *                Point to copy
     */
    public TwipPoint(Point2D point) {
        super(point.getX(), point.getY());
    }

    /**
     * Returns the X-axis Coordinate in twips
     * 
     * @return X-axis Coordinate in twips, rounded
     */
    public int getTwipsX() {
        // Multiplies by 20 twips per unit and rounds half up. For example, x = 1.26 gives 25.2,
        // which rounds to 25.
        return (int) Math.round(x * 20);
    }

    /**
     * Returns the Y-axis Coordinate in twips
     * 
     * @return Y-axis Coordinate in twips, rounded
     */
    public int getTwipsY() {
        return (int) Math.round(y * 20);
    }

    /**
     * Moves this point by the given offsets
     * 
     * @param dx
     *                offset added to x
     * @param dy
     *                offset added to y
     */
    public void translate(double dx, double dy) {
        // Moves this point in place; no new point is created.
        x += dx;
        y += dy;
    }
}
