/*
 * Binary node whose type is one static OperatorType shared by every instance; accept dispatches to
 * the visitor's overload for this class.
 */
package com.talvara;

/**
 * Node with code 256: the string comparison first eq second.
 */
public class StringEqualsNode extends BinaryOp implements Typed {
    private static OperatorType type = Types.STRING_EQUALS;

    public StringEqualsNode(Node first, Node second) {
        super(256, first, second);
    }

    public OperatorType getType() {
        return type;
    }

    /**
     * True for any operands.
     */
    public boolean hasSideEffects() {
        return true;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
