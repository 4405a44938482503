/*
 * Binary expression node whose operator type is the single Types.SHIFT_RIGHT value, shared by all
 * instances.
 */
package com.talvara;

/**
 * Node with code 251: the signed right shift first >> second.
 */
public class ShiftRightNode extends BinaryOp implements Typed {
    private static OperatorType type = Types.SHIFT_RIGHT;

    public ShiftRightNode(Node first, Node second) {
        super(251, first, second);
    }

    public OperatorType getType() {
        return type;
    }

    /**
     * Answers true whatever the operands are.
     */
    public boolean hasSideEffects() {
        return true;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
