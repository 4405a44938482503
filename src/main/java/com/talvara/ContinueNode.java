/*
 * Leaf expression node of type 116 with no children that hands itself to a visitor.
 */
package com.talvara;

public class ContinueNode extends Expression {
    public ContinueNode()
    {
        super(116);
    }
    
    protected int maxChildren()
    {
        return 0;
    }

    public Object accept(NodeVisitor visitor, Object obj)
    { 
        return visitor.visit(this, obj); 
    }
}
