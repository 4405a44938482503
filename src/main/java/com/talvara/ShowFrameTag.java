package com.talvara;

public class ShowFrameTag extends StackNode
{
	public ShowFrameTag()
	{
		this(new ActionBlock());
	}

	public ShowFrameTag(ActionBlock args)
	{
		// Child 0 is always an EmptyTag placeholder. The arguments are in args.
		super(273, new EmptyTag(), args);
	}
	
	public Object accept(NodeVisitor v, Object arg)
	{
		return v.visit(this, arg);
	}
}
