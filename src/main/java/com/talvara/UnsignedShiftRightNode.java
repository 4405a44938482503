package com.talvara;

/**
 * Binary node whose result type is the unsigned right shift, >>>.
 */
public class UnsignedShiftRightNode extends BinaryOp implements Typed { 
    /**
     * Shared by every instance; the result type never depends on the operands.
     */
    private static Sized TYPE = Types.BOOLEAN_TYPE;
    public UnsignedShiftRightNode(Node lhs, Node rhs) {
        super(252, lhs, rhs);
    }
    public Sized getType() {
        return TYPE;
    }
    /**
     * Reported unconditionally, whatever the operands are.
     */
    public boolean hasSideEffects() {
        return true;
    }
    public Object accept (NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
}
