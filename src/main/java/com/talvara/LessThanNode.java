package com.talvara;

/**
 * Node with code 235: the numeric comparison first < second.
 */
public class LessThanNode extends BinaryOp implements Typed {
    private static Sized type = Types.LESS;

    public LessThanNode(Node first, Node second) {
        super(235, first, second);
    }

    public Sized getType() {
        return type;
    }

    public boolean hasSideEffects() {
        return true;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
