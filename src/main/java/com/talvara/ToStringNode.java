package com.talvara;

/**
 * A root SWF record.
 * 
 */
public class ToStringNode
    extends Operation
{

    /**
     * Create a SWF record.
     * 
     * @param body the SWF record body.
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
