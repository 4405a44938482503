/*
 * Holds any number of child nodes under opcode 247, reporting itself as neither void nor
 * side-effecting and dispatching to the visitor's matching visit overload.
 */
package com.talvara;

public class ExpressionList extends Operation
{
	public ExpressionList()
	{
		super( 247 );
	}

	public ExpressionList( Node[] args )
	{
		super( 247, args );
	}

	protected int maxChildren()
	{
		return Integer.MAX_VALUE;
	}

	public boolean isVoid()
	{
		return false;
	}

	public boolean hasSideEffects()
	{
		return false;
	}

	public Object accept( NodeVisitor visitor, Object context )
	{
		return visitor.visit( this, context );
	}
}
