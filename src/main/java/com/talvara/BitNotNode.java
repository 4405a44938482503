package com.talvara;

/**
 * Typed operation node with a single operand.
 * 
 */
public class BitNotNode extends Operation implements Typed {
    /**
     * Creates the operation for the given operand.
     * 
     * @param operand
     *                the operand expression
     */
    public BitNotNode(Node operand) {
        // Node code 196 with the operand as its only child, which matches the limit of 1 in
        // maxChildren.
        super(196, new Node[] { operand });
    }

    /**
     * Every instance shares this one result type.
     */
    private static OperatorType resultType = Types.BIT_NOT;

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
        // Always reports side effects, whatever the operand is.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isVoid() {
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * @return 1
     */
    protected int maxChildren() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    public Object accept(NodeVisitor visitor, Object argument) {
        return visitor.visit(this, argument);
    }
}
