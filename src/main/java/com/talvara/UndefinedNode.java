/*
 * Leaf operation node of type 271 with no children that reports itself void and free of side
 * effects and hands itself to a visitor.
 */
package com.talvara;

public class UndefinedNode extends Operation {
    
    
    public UndefinedNode() 
    {
        super(271);
    }
    
    
    public boolean isVoid() 
    {
        return true;    
    }
    
    public boolean hasSideEffects() 
    {
        return false;
    }
    
    
    public Object accept(NodeVisitor visitor, Object obj)
    { 
        return visitor.visit(this, obj); 
    }

    protected int maxChildren()
    {
        return 0;
    }
}
