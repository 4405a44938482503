package com.talvara;

public class FrameActionsNode extends BlockStatement
{
	public FrameActionsNode()
	{
		this(new ActionBlock());
	}

	public FrameActionsNode(ActionBlock args)
	{
		// Child 0 is always a PlaceholderNode. The arguments are in args.
		super(273, new PlaceholderNode(), args);
	}
	
	public Object accept(NodeVisitor v, Object arg)
	{
		return v.visit(this, arg);
	}
}
