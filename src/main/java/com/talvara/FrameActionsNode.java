package com.talvara;

public class FrameActionsNode extends StackNode
{
	public FrameActionsNode()
	{
		this(new ActionBlock());
	}

	public FrameActionsNode(ActionBlock args)
	{
		// Child 0 is always an EmptyTag placeholder. The arguments are in args.
		super(273, new EmptyTag(), args);
	}
	
	public Object accept(NodeVisitor v, Object arg)
	{
		return v.visit(this, arg);
	}
}
