package com.talvara;

/**
 * Node that accepts a NodeVisitor.
 * 
 */
public interface Visitable {
    /**
     * Accepts the visitor
     * 
     * @param visitor
     *                Visitor of this node
     * @param argument
     *                Additional argument to pass
     * @return result of accepting the visitor
     */
    public Object accept(NodeVisitor visitor, Object argument);
}
