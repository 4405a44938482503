/*
 * Wraps one expression as the single child of a type-190 operation node that reports itself
 * non-void and free of side effects. getInner casts the child back to Expression.
 */
package com.talvara;

public class StatementValue extends Operation {
    
   
    public StatementValue(Expression inner) 
    {
        super(190, new Node[] {inner});
    }
    
    public Expression getInner() 
    {
        return (Expression)this.getChild(0);
    }
    
    
    public boolean isVoid() 
    {
        return false;   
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
        return 1;
    }
}
