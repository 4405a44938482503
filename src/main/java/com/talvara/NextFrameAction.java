package com.talvara;

/**
 * Node without children.
 * 
 */
public class NextFrameAction extends Expression {
    /**
     * Creates an instance of empty operator
     */
    public NextFrameAction() {
        // Node code 177, with no children (maxChildren is 0).
        super(177);
    }

    /**
     * {@inheritDoc}
     * 
     * @return 0
     */
    protected int maxChildren() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public Object accept(NodeVisitor visitor, Object argument) {
        return visitor.visit(this, argument);
    }
}
