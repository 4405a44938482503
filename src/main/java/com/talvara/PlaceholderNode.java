/*
 * Leaf node that allows no children, returns false from isVoid and hasSideEffects, and dispatches
 * to the visitor's overload for its own type.
 */
package com.talvara;

/**
 * Represents a call to nothing
 */
final public class PlaceholderNode extends Node {
    public PlaceholderNode() {
        super(280);
    }

    public boolean isVoid() { return false; }

    public boolean hasSideEffects() { return false; }
    // no children
    protected int maxChildren() { return 0; }

	public Object accept(NodeVisitor v, Object o) {
		return v.visit(this,o);
	}
}
