package com.talvara;

public class ConstantTagNode extends IntegerLiteral {
    public ConstantTagNode() {
        // Every instance is built with the same fixed constructor arguments.
        super(216, 0);
    }

    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
}
