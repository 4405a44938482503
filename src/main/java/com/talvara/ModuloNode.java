package com.talvara;

/**
 * Typed binary operation node.
 * 
 */
public class ModuloNode extends BinaryOp implements Typed {
    /**
     * Creates the operation for the given operands.
     * 
     * @param left
     *                first operand
     * @param right
     *                second operand
     */
    public ModuloNode(Node left, Node right) {
        // Node code 239, built with exactly two operands.
        super(239, left, right);
    }

    /**
     * Every instance shares this one result type.
     */
    private static OperatorType resultType = Types.MODULO;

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
