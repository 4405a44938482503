package com.talvara;

/**
 * The parameters of one SVG elliptical arc (the path's A command): start and end points, radii,
 * x-axis rotation in degrees with its cosine and sine, and the large-arc and sweep flags. A value
 * not given is NaN.
 */
public class ArcParams {
    public boolean relative, clockwise, largeArc;
    public double startX, startY, endX, endY, radiusX, radiusY, rotation, cos, sin;

    public ArcParams(double startX, double startY, double radiusX, double radiusY, double rotation,
            boolean largeArc, boolean clockwise, double endX, double endY, boolean relative) {
        this.startX = startX;
        this.startY = startY;
        this.radiusX = Math.abs(radiusX);
        this.radiusY = Math.abs(radiusY);
        this.rotation = rotation;
        this.largeArc = largeArc;
        this.clockwise = clockwise;
        this.endX = endX;
        this.endY = endY;
        this.relative = relative;
        cos = Math.cos(Math.toRadians(rotation));
        sin = Math.sin(Math.toRadians(rotation));
    }

    public boolean isValid() {
        return !(Double.isNaN(endX) || Double.isNaN(endY) || Double.isNaN(radiusX)
                || Double.isNaN(radiusY) || Double.isNaN(rotation));
    }

    /** A relative arc's end point is given from the start point. */
    public void offsetBy(double dx, double dy) {
        endX += dx;
        endY += dy;
    }

    public double halfDeltaX() {
        return cos * (startX - endX) / 2 + sin * (startY - endY) / 2;
    }

    public double halfDeltaY() {
        return -sin * (startX - endX) / 2 + cos * (startY - endY) / 2;
    }
}
