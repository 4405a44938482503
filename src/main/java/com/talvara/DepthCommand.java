package com.talvara;

import java.io.IOException;

/**
 * Placed shape with no matrix or color transform. It writes only the character id and depth, as a
 * remove-object command.
 */
public class DepthCommand extends PlacedShape {
    
    public DepthCommand(Symbol symbol, int depth, int ratio) {
        super(symbol, depth, null, null, ratio);
    }
    
    public void writeTo(MovieOutput output) throws IOException {
        output.getTimelineWriter().tagRemoveObject(getSymbol().evaluate(output), getDepth());
    }
    
    public Object execute(Visitor visitor, Object in) throws Exception {
        return visitor.visit(this, in);
    }
    
}
