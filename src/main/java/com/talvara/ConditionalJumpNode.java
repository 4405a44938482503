package com.talvara;

import java.io.IOException;

public class ConditionalJumpNode extends PlacedShape {
    
    public ConditionalJumpNode(Symbol symbol, int id, TransformMatrix matrix, ColorTransform2 cxform, int depth) {
        super(symbol, id, matrix, cxform, depth);
    }
    
    /**
     * A negative character id writes nothing. Otherwise the id is emitted with the matrix, color
     * transform and depth.
     */
    public void writeTo(ClassEmitter output) throws IOException {
        int id = getCharacterId();
        if (id < 0)
            return;
        output.getCodeEmitter().emit(true, 0, id, 0, getMatrix(), getColorTransform(), getDepth(), null, 0);
    }
    
    public Object execute(Visitor visitor, Object in) throws Exception {
        return visitor.visit(this, in);
    }
    
}
