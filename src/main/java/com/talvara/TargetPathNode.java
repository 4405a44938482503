/*
 * Wraps one child node in a non-void operation that reports no side effects, and dispatches to the
 * NodeVisitor overload for this type.
 */
package com.talvara;

public class TargetPathNode extends Operation {
    public TargetPathNode(Node child) {
        // Fixed token 224 with exactly one child, matching maxChildren.
        super(224, new Node[] {child});
    }
    
    public boolean isVoid() { return false; }
    
    public boolean hasSideEffects() { return false; }

    protected int maxChildren() { return 1; }
    
    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
}
