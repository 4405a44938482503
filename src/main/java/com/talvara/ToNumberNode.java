package com.talvara;

/**
 * A node with a single child that is itself side-effect free.
 *
 */
public class ToNumberNode extends Operation {

    /**
     * The child is stored at index 0. A maxChildren of 1 allows no more, and hasSideEffects
     * reports false whatever the child is.
     */
    public ToNumberNode(Node child) {
        super(209, new Node[] { child });
    }

    public boolean isVoid() {
        return false;
    }

    public boolean hasSideEffects() {
        return false;
    }

    protected int maxChildren() {
        return 1;
    }

    public Object accept(NodeVisitor v, Object state) {
        return v.visit(this, state);
    }
}
