/*
 * Leaf syntax node with code 115 that accepts no children and passes itself to the visitor.
 */
package com.talvara;

/**
 * Expression that accepts no children.
 */
public class BreakNode extends Expression {
    
    public BreakNode() {
        super(115);
    }
    
    protected int maxChildren() {
        return 0;
    }
    
    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
    
}
