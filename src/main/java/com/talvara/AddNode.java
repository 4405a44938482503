package com.talvara;

public class AddNode extends BinaryOp implements Typed 
{
    
    
    private static Sized DEFAULT_COLOR = Types.DEFAULT_SIZE;

    public AddNode(Node left, Node right) 
    {
        super(191, left, right);
    }
    
    /**
     * Every instance reports the same shared type, Types.DEFAULT_SIZE, whatever its operands are.
     */
    public Sized getType()
    {
        return AddNode.DEFAULT_COLOR;
    }
    
    /**
     * Unlike the comparison nodes, this node reports side effects.
     */
    public boolean hasSideEffects() 
    {
        return true;
    }
    
    public Object accept(NodeVisitor visitor, Object obj)
    { 
        return visitor.visit(this, obj); 
    }
}
