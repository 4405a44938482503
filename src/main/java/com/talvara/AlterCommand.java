package com.talvara;

import java.io.IOException;

public class AlterCommand extends PlacedShape {
    
    public AlterCommand(Symbol symbol, int depth, TransformMatrix matrix, AlphaColorTransform cxform, int ratio) {
        super(symbol, depth, matrix, cxform, ratio);
    }
    
    /**
     * A negative depth writes nothing. Otherwise the depth is emitted with the matrix, color
     * transform and ratio.
     */
    public void writeTo(MovieOutput output) throws IOException {
        int depth = getDepth();
        if (depth < 0)
            return;
        output.getTimelineWriter().tagPlaceObject2(true, 0, depth, 0, getMatrix(), getColorTransform(), getRatio(), null, 0);
    }
    
    public Object execute(Visitor visitor, Object in) throws Exception {
        return visitor.visit(this, in);
    }
    
}
