/*
 * Binary node of type 213, built from a left and a right operand, that reports no side effects and
 * hands itself to visitors.
 */
package com.talvara;

public class DeleteMemberNode extends BinaryOp 
{
    
    
    public DeleteMemberNode(Node left, Node right) 
    {
        super(213, left, right);
    }
    
    public boolean hasSideEffects() 
    {
        return false;
    }
    
    public Object accept(NodeVisitor visitor, Object obj)
    { 
        return visitor.visit(this, obj); 
    }
}
