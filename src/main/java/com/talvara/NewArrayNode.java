package com.talvara;

/**
 * Leaf expression, since maxChildren allows no child nodes.
 */
public class NewArrayNode extends Expression {
    
    public NewArrayNode() {
        super(188);
    }
    
    protected int maxChildren() {
        return 0;
    }
    
    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
    
}
