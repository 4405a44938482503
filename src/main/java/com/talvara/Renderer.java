/*
 * Declares the drawing surface a shape is rendered through: path building (moveTo, lineTo, curveTo
 * and add methods for curves, rectangles, ellipses, rounded rectangles and arcs), rectangle
 * filling, glyph and gradient drawing, colour and flag settings, and queries for the context,
 * matrix values, current point and stroke. Only signatures are declared, so any call order or
 * coordinate units are left to implementations.
 */
package com.talvara;

public interface Renderer {
    public ShapeDefinition getContext();

    public double[] getMatrixValues();

    public TwipPoint getCurrentPoint();

    public TwipPoint getStroke();

    public void addCurve(double x0, double y0, double x1, double y1, double x2, double y2);

    public void addRect(double x, double y, double w, double h);

    public void addEllipse(double x, double y, double a, double b, double arcStart, double arcExtent, boolean pie);

    public void addRoundRect(double x, double y, double a, double b, double arcRadius, boolean roundRect);

    public void addTransformedArc(double startX, double startY, double centreX, double centreY, double endX,
        double endY, double radiusX, double radiusY, double rotation, boolean clockwise);

    public void curveTo(double x, double y);

    public void drawGlyphs(Symbol pathData, TransformMatrix matrix, boolean fixedWeight);

    public void drawGradient(RgbColor src[], int ratios[], TransformMatrix matrix, boolean radial);

    public void fillRect(double x, double y, double w, double h);

    public void lineTo(double x, double y);

    public void moveTo(double x, double y);

    public void reset();

    public void setColor(RgbColor color);

    public void setColorAt(double position, RgbColor color);

    public void setColorStops(double gradientWidth, RgbColor startColor, double colorStops[]);

    public void setFlags(boolean cornerStyle, int capStyle, boolean squareGuides, int soloGuideYpos,
        boolean fixedLineWeight, int subpixelPrecision);
}
