/*
 * Puts two operand nodes under one fixed node code, reports the shared operator type kept in a
 * static field, and passes itself to the visitor's overload through accept.
 */
package com.talvara;

/**
 * Node with code 235: the numeric comparison first < second.
 */
public class LessNode extends BinaryOp implements Typed {
    private static OperatorType type = Types.LESS;

    public LessNode(Node first, Node second) {
        super(235, first, second);
    }

    public OperatorType getType() {
        return type;
    }

    public boolean hasSideEffects() {
        return true;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
