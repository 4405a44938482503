/*
 * Binary node for >>> that reports the shared SHIFT_RIGHT_UNSIGNED operator type and sends
 * visitors to their matching overload.
 */
package com.talvara;

/**
 * Binary node whose result type is the unsigned right shift, >>>.
 */
public class UnsignedShiftRightNode extends BinaryOp implements Typed { 
    private static OperatorType TYPE = Types.SHIFT_RIGHT_UNSIGNED;
    public UnsignedShiftRightNode(Node lhs, Node rhs) {
        super(252, lhs, rhs);
    }
    public OperatorType getType() {
        return TYPE;
    }
    public boolean hasSideEffects() {
        return true;
    }
    public Object accept (NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
}
