package com.talvara;

import java.io.IOException;

/**
 * A utility class that makes it easy to build shapes.
 *
 */
public class ShapeBuilder
{
    /**
     * Creates a closed rectangular path from (0,0) to the given width and height for the given object.
     */
    public static ShapeDefinition buildShape(Symbol object, int cellsPerRow, int cellsPerCol)
        throws IOException
    {
        ShapeDefinition result = new ShapeDefinition();
        result.init(object, new TransformMatrix(), false);
        result.setFillStyle1(1);
        result.setFillStyle(0);
        // Traces (w,0), (w,h), (0,h) and back to the origin before closing, with the image fill
        // on the right of the path and none on the left.
        result.lineTo(cellsPerRow, 0d);
        result.lineTo(cellsPerRow, cellsPerCol);
        result.lineTo(0d, cellsPerCol);
        result.lineTo(0d, 0d);
        result.close();
        return result;
    }
}
