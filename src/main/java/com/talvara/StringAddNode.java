package com.talvara;

/**
 * Binary node with one shared static type that always reports side effects.
 */
public class StringAddNode extends BinaryOp implements Typed {

    private static Sized type = Types.SIZE_F;

    public StringAddNode(Node input, Node output) {
        super(205, input, output);

    }

    public Sized getType() {
        return type;
    }


    public boolean hasSideEffects() {
        return true;
    }

    public Object accept(NodeVisitor visitor, Object obj) {
        return visitor.visit(this, obj);
    }


}
