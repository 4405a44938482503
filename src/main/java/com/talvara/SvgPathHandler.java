package com.talvara;

/**
 * Receives the parts of an SVG path as SvgPathParser reads them. Numbers are passed as their text;
 * rel, largeArc and sweep are "Yes" or "No".
 */
public interface SvgPathHandler {
    void beginPath();

    void closePath();

    void moveTo(String x, String y, String rel);

    void lineTo(String x, String y, String rel);

    void hLineTo(String x, String rel);

    void vLineTo(String y, String rel);

    void cubicTo(String x1, String y1, String x2, String y2, String x, String y, String rel);

    void cubicPairTo(String x2, String y2, String x, String y, String rel);

    void quadTo(String x1, String y1, String x, String y, String rel);

    void addPoint(String x, String y, String rel);

    void arcTo(String rx, String ry, String rotation, String largeArc, String sweep, String x, String y, String rel);
}
