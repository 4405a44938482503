package com.talvara;

/**
 * Tracks scope context during ScopeAnalyzer visits.
 */
public class ScopeContext
{
	/**
	 * Creates a new ScopeContext with a parent and scope.
	 */
	protected ScopeContext(ScopeContext parent, Node node, int depth)
	{
		this.parent = parent;
		this.node = node;
		this.depth = depth;
		this.index = 0;
	}

	/**
	 * Returns a copy of this context without its parent.
	 */
	protected ScopeContext copy() {
		// Dropping the parent keeps stored references from holding the whole chain; applyOps reads
		// only node and index.
		ScopeContext result = new ScopeContext(null, node, depth);
		result.index = index;
		return result;
	}

	/**
	 * This context's parent.
	 */
	protected ScopeContext parent;
	
	/**
	 * The node whose children are being visited.
	 */
	protected Node node;
	
	/**
	 * The depth value given to this context.
	 */
	protected int depth;

	/**
	 * The index of the child being visited.
	 */
	protected int index;
}
