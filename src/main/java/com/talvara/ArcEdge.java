/*
 * Turns an elliptical arc into quadratic curve segments on a ShapeWriter, working in twips
 * (coordinates times 20). The arc starts wherever the pen is in the shared ShapeStyleState, so
 * apply must run after the previous edge has updated penX and penY. setCoordinates moves the end
 * point and the centre together.
 */
package com.talvara;

import java.io.IOException;

/**
 * Elliptical arc edge from the current point around a centre: radii, sweep angle and x-axis
 * rotation in radians. It is written as quadratic curves of at most 45 degrees each.
 */
public class ArcEdge extends Point2DHolder {

    protected TwipPoint center;
    protected double radiusX;
    protected double radiusY;
    protected double angle;
    protected double xRotation;

    public ArcEdge(double x, double y, double cx, double cy, double radiusX, double radiusY,
            double angle, double xRotation) {
        super(x, y);
        this.center = new TwipPoint(cx, cy);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.angle = angle;
        this.xRotation = xRotation;
    }

    public void setCoordinates(double dx, double dy) {
        super.setCoordinates(dx, dy);
        center.translate(dx, dy);
    }

    /** The point the arc ends on. */
    public TwipPoint getEndPoint() { return point; }

    public TwipPoint getCenter() { return center; }

    public double getRadiusX() { return radiusX; }

    public double getRadiusY() { return radiusY; }

    /** The sweep angle. */
    public double getAngle() { return angle; }

    public double getXRotation() { return xRotation; }

    public void apply(ShapeWriter out, ShapeStyleState state) throws IOException {
        state.markDirty();
        double cos = Math.cos(xRotation);
        double sin = Math.sin(xRotation);
        double rx = radiusX * 20;
        double ry = radiusY * 20;
        double cx = center.getX() * 20;
        double cy = center.getY() * 20;
        // A zero radius makes the arc a straight line to the end point.
        if (rx == 0 || ry == 0) {
            out.lineTo(point.getTwipsX() - state.penX, point.getTwipsY() - state.penY);
            state.penX = point.getTwipsX();
            state.penY = point.getTwipsY();
            return;
        }
        double dx = state.penX - cx;
        double dy = state.penY - cy;
        // The pen's offset from the centre is rotated back by xRotation and divided by the radii,
        // giving its angle on the unit circle.
        double start = Math.atan2((-sin * dx + cos * dy) / ry, (cos * dx + sin * dy) / rx);
        // An angle of PI/2 gives 2 segments of PI/4 each. A zero angle gives no segments and
        // leaves the pen where it was.
        int segments = (int) Math.ceil(Math.abs(angle) / (Math.PI / 4));
        double step = segments > 0 ? angle / segments : 0;
        int px = state.penX;
        int py = state.penY;
        for (int i = 0; i < segments; i++) {
            double mid = start + step * (i + 0.5);
            double end = start + step * (i + 1);
            // The control point sits on the mid-angle ray scaled by 1/cos(step/2), where the
            // tangents at the segment's two ends meet. For a PI/4 step, k is about 1.082.
            double k = 1 / Math.cos(step / 2);
            double ux = rx * Math.cos(mid) * k;
            double uy = ry * Math.sin(mid) * k;
            int qx = (int) Math.round(cx + cos * ux - sin * uy);
            int qy = (int) Math.round(cy + sin * ux + cos * uy);
            ux = rx * Math.cos(end);
            uy = ry * Math.sin(end);
            int ax = (int) Math.round(cx + cos * ux - sin * uy);
            int ay = (int) Math.round(cy + sin * ux + cos * uy);
            // curveTo takes deltas, from the pen to the control point and then from the control
            // point to the anchor. Rounding each point first keeps the deltas adding up to exact
            // positions.
            out.curveTo(qx - px, qy - py, ax - qx, ay - qy);
            px = ax;
            py = ay;
        }
        state.penX = px;
        state.penY = py;
    }

    public Object accept(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
