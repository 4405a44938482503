/*
 * Builds a two-operand node with code 234 that shares one static type across all instances and
 * always reports side effects.
 */
package com.talvara;

/**
 * Node with code 234: the numeric comparison first <= second.
 */
public class LessEqualExpression extends BinaryOp implements Typed {
    private static OperatorType type = Types.LESS_EQUAL;

    public LessEqualExpression(Node first, Node second) {
        super(234, first, second);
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
