/*
 * Childless, void operation node with no side effects. The shared INSTANCE can be reused, though
 * the public constructor still allows new ones.
 */
package com.talvara;

/**
 * Operation node without children
 */
public class NullNode extends Operation
{
    public static NullNode INSTANCE = new NullNode();

    public NullNode()
    {
        super(245);
    }

    public boolean isVoid()
    {
        return true;
    }

    public boolean hasSideEffects()
    {
        return false;
    }

    protected int maxChildren()
    {
        return 0;
    }

    public Object accept(NodeVisitor v, Object data)
    {
        return v.visit(this, data);
    }
}
