/*
 * Expression node with code 184 and two children, inner then transaction; accept dispatches to the
 * visitor overload for this type.
 */
package com.talvara;

public class SetVariableNode extends Expression implements Marker {

    /**
     * Holds inner at index 0 and transaction at index 1.
     */
    public SetVariableNode(Node inner, Node transaction) {
        super(184, new Node[] {inner, transaction});

    }
    
    
    /**
     * Matches the two-element array passed to the superclass constructor.
     */
    protected int maxChildren()
    {
        return 2;
    }

    public Object accept(NodeVisitor visitor, Object obj)
    {
        
        return visitor.visit(this, obj); 
    }

}
