package com.talvara;

/**
 * Operation node with one operand and no side effects.
 * 
 */
public class DuplicateNode extends Operation {
    /**
     * Creates the operation for the given operand.
     * 
     * @param operand
     *                the operand expression
     */
    public DuplicateNode(Node operand) {
        super(217, new Node[] { operand });
    }

    /**
     * {@inheritDoc}
     */
    public boolean isVoid() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasSideEffects() {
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
