package com.talvara;

/**
 * Node with code 293: the cast Type(value). The type is the first operand, the value the second.
 */
public class CastNode extends BinaryOp {

    public CastNode(Node type, Node value) {
        super(293, type, value);
    }

    public boolean hasSideEffects() {
        return false;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
