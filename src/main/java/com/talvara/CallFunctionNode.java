/*
 * Function-call node of type 200 with two children: left at index 0 and right at index 1. It
 * reports itself non-void and free of side effects, and it hands itself to visitors through
 * accept.
 */
package com.talvara;

public class CallFunctionNode extends Operation {
    
    
    public CallFunctionNode(Node left, Node right) 
    {
        super(200, new Node[] {left, right});
    }
    
    public Node getLeft() 
    {
        return getChild(0);
    }
    
    public Node getRight() 
    {
        return getChild(1);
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
        return 2;
    }
}
