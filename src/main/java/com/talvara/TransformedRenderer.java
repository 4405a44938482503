/*
 * Wraps another Renderer and maps drawing coordinates through an accumulated AffineTransform
 * before forwarding them, then maps points read back from that renderer through the inverse. The
 * rotate, translate and scale calls compose onto that transform in call order, so they must come
 * before the drawing calls they should affect. Path-building calls transform their points. Fills,
 * colors, glyphs, gradients and flags reach the wrapped renderer unchanged.
 */
package com.talvara;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public class TransformedRenderer implements Renderer {
    /**
     * Shared by all instances and used only when the transform cannot be inverted.
     */
    private static Logger2 log;
    protected Renderer delegate;
    private double scaleX;
    private double scaleY;
    private double shearX;
    private double shearY;
    private double translateX;
    private double translateY;
    /**
     * Starts as identity, and each mutator composes onto it: translate(10,0) then scale(2,2) maps
     * (1,1) to (12,2).
     */
    private AffineTransform transform;
    
    static {
        TransformedRenderer.log = LogFactory2.getLog(TransformedRenderer.class);
    }
    
    /**
     * The delegate is stored without a null check, so a null delegate fails on the first forwarded
     * call.
     */
    public TransformedRenderer(final Renderer delegate) {
        super();
        this.scaleX = 1.0;
        this.scaleY = 1.0;
        this.shearX = 0.0;
        this.shearY = 0.0;
        this.translateX = 0.0;
        this.translateY = 0.0;
        this.transform = new AffineTransform();
        this.delegate = delegate;
    }
    
    /**
     * The angle is in radians and the rotation is about the origin of the current user space.
     */
    public void rotate(final double angle) {
        this.transform.rotate(angle);
    }
    
    public void translate(final double tx, final double ty) {
        this.transform.translate(tx, ty);
    }
    
    public void scale(final double sx, final double sy) {
        this.transform.scale(sx, sy);
    }
    
    // Applies the current transform to a single point
    private double[] transformPoint(final double x, final double y) {
        // transform(src,0,dest,0,1) maps exactly one (x,y) pair into a fresh array, so after
        // scale(2,3) the point (4,5) becomes (8,15).
        final double[] src = { x, y };
        final double[] dest = new double[2];
        this.transform.transform(src, 0, dest, 0, 1);
        return dest;
    }
    
    /**
     * Maps a point from the delegate back to user space. If the transform is singular, for example
     * after scale(0,1), this logs a warning and returns the point in delegate coordinates.
     */
    private TwipPoint toUserPoint(final TwipPoint point) {
        final TwipPoint dest = new TwipPoint();
        try {
            // inverseTransform fills dest and returns it.
            return (TwipPoint)this.transform.inverseTransform(point, dest);
        }
        catch (NoninvertibleTransformException ex) {
            TransformedRenderer.log.warn("Cannot convert point back to normal coordinate");
            return point;
        }
    }
    
    /**
     * Passes through untransformed, so the matrix values and context describe the delegate, not
     * this wrapper's transform.
     */
    public ShapeDefinition getContext() {
        return this.delegate.getContext();
    }
    
    public TwipPoint getStroke() {
        return this.toUserPoint(this.delegate.getStroke());
    }
    
    public double[] getMatrixValues() {
        return this.delegate.getMatrixValues();
    }
    
    /**
     * Unlike addRect, these coordinates reach the delegate untransformed.
     */
    public void fillRect(final double x1, final double y1, final double x2, final double y2) {
        this.delegate.fillRect(x1, y1, x2, y2);
    }
    
    /**
     * Resets only the delegate; this wrapper's accumulated transform stays as it is.
     */
    public void reset() {
        this.delegate.reset();
    }
    
    public void moveTo(final double x, final double y) {
        final double[] point = this.transformPoint(x, y);
        this.delegate.moveTo(point[0], point[1]);
    }
    
    public void setColorAt(final double alpha, final RgbColor color) {
        this.delegate.setColorAt(alpha, color);
    }
    
    public void setColorStops(final double value, final RgbColor rgbColor, final double[] values) {
        this.delegate.setColorStops(value, rgbColor, values);
    }
    
    public void setColor(final RgbColor color) {
        this.delegate.setColor(color);
    }
    
    public void drawGlyphs(final Symbol symbol, final TransformMatrix context, final boolean flag) {
        this.delegate.drawGlyphs(symbol, context, flag);
    }
    
    public void drawGradient(final RgbColor[] colors, final int[] ratios, final TransformMatrix context, final boolean flag) {
        this.delegate.drawGradient(colors, ratios, context, flag);
    }
    
    public void lineTo(final double x, final double y) {
        final double[] point = this.transformPoint(x, y);
        this.delegate.lineTo(point[0], point[1]);
    }
    
    public void curveTo(final double x, final double y) {
        final double[] point = this.transformPoint(x, y);
        this.delegate.curveTo(point[0], point[1]);
    }
    
    /**
     * Maps only the two given corners, each on its own.
     */
    public void addRect(final double x1, final double y1, final double x2, final double y2) {
        final double[] p1 = this.transformPoint(x1, y1);
        final double[] p2 = this.transformPoint(x2, y2);
        this.delegate.addRect(p1[0], p1[1], p2[0], p2[1]);
    }
    
    public void addCurve(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3) {
        final double[] p1 = this.transformPoint(x1, y1);
        final double[] p2 = this.transformPoint(x2, y2);
        final double[] p3 = this.transformPoint(x3, y3);
        this.delegate.addCurve(p1[0], p1[1], p2[0], p2[1], p3[0], p3[1]);
    }
    
    public void addTransformedArc(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3, final double radiusX, final double radiusY, final double rotation, final boolean clockwise) {
        final double[] p1 = this.transformPoint(x1, y1);
        final double[] p2 = this.transformPoint(x2, y2);
        final double[] p3 = this.transformPoint(x3, y3);
        // The radii are multiplied by the matrix's m00 and m11 entries, so after scale(2,3) radii
        // 5 and 5 become 10 and 15. The rotation angle is passed unchanged.
        this.delegate.addTransformedArc(p1[0], p1[1], p2[0], p2[1], p3[0], p3[1], radiusX * this.transform.getScaleX(), radiusY * this.transform.getScaleY(), rotation, clockwise);
    }
    
    public void addEllipse(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3, final boolean flag) {
        final double[] p1 = this.transformPoint(x1, y1);
        final double[] p2 = this.transformPoint(x2, y2);
        final double[] p3 = this.transformPoint(x3, y3);
        this.delegate.addEllipse(p1[0], p1[1], p2[0], p2[1], p3[0], p3[1], flag);
    }
    
    public void addRoundRect(final double x1, final double y1, final double x2, final double y2, final double radius, final boolean flag) {
        final double[] p1 = this.transformPoint(x1, y1);
        final double[] p2 = this.transformPoint(x2, y2);
        // The corner radius is passed unscaled, unlike the radii in addTransformedArc.
        this.delegate.addRoundRect(p1[0], p1[1], p2[0], p2[1], radius, flag);
    }
    
    public TwipPoint getCurrentPoint() {
        // After scale(2,2), a delegate point (8,6) comes back as (4,3).
        return this.toUserPoint(this.delegate.getCurrentPoint());
    }
    
    public void setFlags(final boolean enable1, final int value1, final boolean enable2, final int value2, final boolean enable3, final int value3) {
        this.delegate.setFlags(enable1, value1, enable2, value2, enable3, value3);
    }
}
