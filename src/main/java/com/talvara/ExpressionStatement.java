package com.talvara;

/**
 * Statement node with one operand: a value used as a statement.
 * 
 */
public class ExpressionStatement extends Expression {
    /**
     * Creates a statement for the given operand.
     * 
     * @param target
     *                the operand expression
     */
    public ExpressionStatement(final Node target) {
        // Node code 167 with the target as its only child. maxChildren must stay 1 to match.
        super(167, new Node[] { target });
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
    public Object accept(final NodeVisitor visitor, final Object argument) {
        return visitor.visit(this, argument);
    }
}
