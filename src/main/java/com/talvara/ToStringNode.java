package com.talvara;

/**
 * A String() conversion of one value.
 * 
 */
public class ToStringNode
    extends Operation
{

    /**
     * Create a String() conversion.
     * 
     * @param body the value to convert.
     */
    public ToStringNode(Node body)
    {
        super(210, new Node[] {body});
    }

    public boolean isVoid()
    {
        return (false);
    }

    public boolean hasSideEffects()
    {
        return (false);
    }

    protected int maxChildren()
    {
        return (1);
    }

    public Object accept(NodeVisitor visitor, Object arg)
    {
        return (visitor.visit(this, arg));
    }
}
