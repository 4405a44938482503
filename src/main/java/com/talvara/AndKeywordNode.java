package com.talvara;

/**
 * Typed binary operation node.
 * 
 */
public class AndKeywordNode extends BinaryOp implements Typed {
    /**
     * Creates the operation for the given operands.
     * 
     * @param left
     *                first operand
     * @param right
     *                second operand
     */
    public AndKeywordNode(Node left, Node right) {
        super(192, left, right);
    }

    private static OperatorType resultType = Types.AND;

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
