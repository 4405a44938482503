package com.talvara;

public class TellTargetNode extends BlockStatement
{
	protected String name;
	protected boolean named = false;

	/**
	 * These constructors leave name null and named false.
	 */
	public TellTargetNode(Node e)
	{
		this(e, new ActionBlock());
	}

	public TellTargetNode(String name)
	{
		this(name, new ActionBlock());
	}

	public TellTargetNode(Node op, ActionBlock args)
	{
		super(276, op, args);
	}

	/**
	 * A named tag uses a PlaceholderNode as child 0.
	 */
	public TellTargetNode(String opName, ActionBlock args)
	{
		super(276, new PlaceholderNode(), args);
		this.name = opName;
		named = true;
	}

	public boolean isNamed()
	{
		return named;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns child 0, which for a named tag is the PlaceholderNode placeholder.
	 */
	public Node getChild()
	{
		return getChild(0);
	}

	public Object accept(NodeVisitor v, Object arg)
	{
		return v.visit(this, arg);
	}
}
