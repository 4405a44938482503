package com.talvara;

/**
 * Node wrapping a single inner node.
 */
public class EnumerateValueNode extends EnumerateNode
{
	public EnumerateValueNode( Node inner )
	{
		super( inner );
		// Set after the super call, so it overrides the opcode the superclass constructor
		// assigned.
		setOpcode( 219 );
	}

	public Object accept( NodeVisitor visitor, Object context )
	{
		return visitor.visit( this, context );
	}
}
