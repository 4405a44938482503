package com.talvara;

public class AddNode extends BinaryOp implements Typed 
{
    
    
    private static OperatorType DEFAULT_COLOR = Types.ADD;

    public AddNode(Node left, Node right) 
    {
        super(191, left, right);
    }
    
    /**
     * Every instance reports the same shared type, Types.ADD, whatever its operands are.
     */
    public OperatorType getType()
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
