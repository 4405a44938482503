package com.talvara;

/**
 * Typed binary operation node.
 * 
 */
public class DivisionNode extends BinaryOp implements Typed {
    /**
     * Creates the operation for the given operands.
     * 
     * @param left
     *                first operand
     * @param right
     *                second operand
     */
    public DivisionNode(Node left, Node right) {
        super(214, left, right);
    }

    private static OperatorType resultType = Types.DIVIDE;

    /**
     * {@inheritDoc}
     */
    public OperatorType getType() {
        return resultType;
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasSideEffects() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public Object accept(NodeVisitor visitor, Object argument) {
        return visitor.visit(this, argument);
    }
}
