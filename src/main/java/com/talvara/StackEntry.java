package com.talvara;

/**
 * An expression on the simulated stack, together with the block
 * position at which it was pushed.
 */
class StackEntry
{
	protected Node expr;
	/**
	 * Block size at push time. flushStack places the entry one position after it.
	 */
	protected int position;
	
	protected StackEntry( Node node, int pos )
	{
		expr = node;
		position = pos;
	}
}
