/*
 * Wraps a named token as an operation node: name and label lookups are forwarded to the delegate,
 * and the node reports itself as void and free of side effects.
 */
package com.talvara;

/**
 * Operation node referring to a named literal
 */
public class ConstantString extends Operation implements NamedEntity
{
    /**
     * The String constructor wraps the name in a PathLiteral, and setDelegate can replace it;
     * getName, getLabel and equals all read it, so it must be set before they run.
     */
    private NamedEntity delegate;

    public ConstantString(String name)
    {
        this(new PathLiteral(name));
    }

    public ConstantString(PathLiteral token)
    {
        super(264);
        delegate = token;
    }

    public ConstantString(TypedToken token)
    {
        super(264);
        delegate = token;
    }

    public NamedEntity getDelegate()
    {
        return delegate;
    }

    public void setDelegate(NamedEntity delegate)
    {
        this.delegate = delegate;
    }

    public String getName()
    {
        return delegate.getName();
    }

    public String getLabel()
    {
        return delegate.getName();
    }

    public boolean hasSideEffects()
    {
        return false;
    }

    public boolean isVoid()
    {
        return true;
    }

    protected int maxChildren()
    {
        return 1;
    }

    public Object accept(NodeVisitor visitor, Object data)
    {
        return visitor.visit(this, data);
    }

    /**
     * Returns true if the other object is a NamedEntity with the same name
     */
    public boolean equals(Object other)
    {
        // Only names are compared, so this node equals any other NamedEntity with the same name,
        // including the PathLiteral it wraps.
        if (other instanceof NamedEntity && delegate.getName().equals(((NamedEntity) other).getName()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
