package com.talvara;

import java.io.IOException;

/**
 * Receiver of outline edges in twips: a move to an absolute point, then lines and curves as
 * deltas from the current point.
 */
public interface OutlineWriter {

    void moveTo(int x, int y) throws IOException;

    void lineTo(int dx, int dy) throws IOException;

    /** Control point delta, then anchor delta from the control point. */
    void curveTo(int cx, int cy, int ax, int ay) throws IOException;

    void endShape() throws IOException;
}
