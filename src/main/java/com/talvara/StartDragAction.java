package com.talvara;

/**
 * A startDrag without bounds; two nodes are equal only when their lock flags also match.
 */
public class StartDragAction extends Expression
{
	/**
	 * Whether the dragged clip is locked to the mouse at its centre.
	 */
	protected boolean lockCenter;

	/**
	 * Creates a node that drags the target.
	 */
	public StartDragAction(Node target, boolean lockCenterFlag)
	{
		super(185, new Node[] { target });
		lockCenter = lockCenterFlag;
	}
	
	/**
	 * Returns the dragged target.
	 */
	public Node getTarget() { return getChild(0); }
	
	/**
	 * Returns whether the target is locked at its centre.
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
