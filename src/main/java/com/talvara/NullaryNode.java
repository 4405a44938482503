package com.talvara;

public class NullaryNode extends Expression {
    public NullaryNode() {
        // Passes code 168 with no children; maxChildren() below returns zero.
        super(168);
    }
    
    protected int maxChildren() {
        return 0;
    }
    
    public Object accept(final NodeVisitor nodeVisitor, final Object arg) {
        return nodeVisitor.visit(this, arg);
    }
}
