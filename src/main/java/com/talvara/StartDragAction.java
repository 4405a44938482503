package com.talvara;

/**
 * A single-child test node; two nodes are equal only when their negated flags also match.
 */
public class StartDragAction extends Expression
{
	/**
	 * Whether the test is negated.
	 */
	protected boolean lockCenter;

	/**
	 * Creates a node to test the target, which is cast to a Boolean.
	 */
	public StartDragAction(Node target, boolean lockCenterFlag)
	{
		super(185, new Node[] { target });
		lockCenter = lockCenterFlag;
	}
	
	/**
	 * Returns the test target.
	 */
	public Node getTarget() { return getChild(0); }
	
	/**
	 * Returns whether this node is negated.
	 */
	public boolean isLockCenter() { return lockCenter; }

	public boolean equals(Object obj)
	{
		return
			(obj instanceof StartDragAction) && super.equals(obj) &&
			(lockCenter == ((StartDragAction) obj).lockCenter);
	}

	/**
	 * Matches the single target passed to the constructor.
	 */
	protected int maxChildren() { return 1; }
	
	public Object accept(NodeVisitor v, Object data) { return v.visit(this, data); }
}
