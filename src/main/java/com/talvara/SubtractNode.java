package com.talvara;

/**
 * Typed binary operation node.
 * 
 */
public class SubtractNode extends BinaryOp implements Typed {
    /**
     * Creates the operation for the given operands.
     * 
     * @param left
     *                first operand
     * @param right
     *                second operand
     */
    public SubtractNode(Node left, Node right) {
        // Node code 266, built with exactly two operands.
        super(266, left, right);
    }

    /**
     * Every instance shares this one result type.
     */
    private static OperatorType resultType = Types.SUBTRACT;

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
        // Always reports side effects, whatever the operands are.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public Object accept(NodeVisitor visitor, Object argument) {
        return visitor.visit(this, argument);
    }
}
