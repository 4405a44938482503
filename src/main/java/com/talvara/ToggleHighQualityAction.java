/*
 * Leaf expression node built from its code alone, with a child limit of zero.
 */
package com.talvara;

public class ToggleHighQualityAction extends Expression {
    
    public ToggleHighQualityAction() {
        super(188);
    }
    
    protected int maxChildren() {
        return 0;
    }
    
    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
    
}
