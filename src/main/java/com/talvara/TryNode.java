package com.talvara;

public class TryNode extends Expression
{
	protected String name;
	/**
	 * -1 means unset. hasDepth is true for 0 or more.
	 */
	protected int depth = -1;

	/**
	 * A null second or third child is replaced by an empty TryBlock. The first child is used as
	 * given.
	 */
	public TryNode(TryBlock exp, TryBlock exp2, TryBlock exp3)
	{
		super(285, new Node[] { exp,
				exp2 != null ? exp2 : new TryBlock(),
				exp3 != null ? exp3 : new TryBlock() });
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setDepth(int depth)
	{
		this.depth = depth;
	}

	public boolean hasDepth()
	{
		if (depth >= 0)
			return true;
		else
			return false;
	}

	public int getDepth()
	{
		return depth;
	}

	public TryBlock getFirst()
	{
		return (TryBlock) getChild(0);
	}

	public TryBlock getSecond()
	{
		return (TryBlock) getChild(1);
	}

	public TryBlock getThird()
	{
		return (TryBlock) getChild(2);
	}

	public void setSecond(TryBlock initValue)
	{
		setChild(initValue, 1);
	}

	/** @return maximum number of children */
	protected int maxChildren()
	{
		return 3;
	}

	public Object accept(NodeVisitor v, Object arg)
	{
		return v.visit(this, arg);
	}
}
