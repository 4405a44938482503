/*
 * Operation node built around exactly one child expression; it yields a value rather than being
 * void and reports no side effects.
 */
package com.talvara;

/**
 * Operation node with a single child expression
 */
public class LengthNode extends Operation
{
    public LengthNode(Node args)
    {
        super(260, new Node[] { args });
    }

    public boolean isVoid()
    {
        return false;
    }

    public boolean hasSideEffects()
    {
        return false;
    }

    protected int maxChildren()
    {
        return 1;
    }

    public Object accept(NodeVisitor v, Object data)
    {
        return v.visit(this, data);
    }
}
