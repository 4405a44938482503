/*
 * Childless goto node with code 173 holding an integer frame index; equality compares only that
 * index and the play flag inherited from GotoNode.
 */
package com.talvara;

public class GotoFrameNode extends GotoNode
{
	protected int index;

	public GotoFrameNode(int index)
	{
		super(173);
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * Equal when index and flag state match.
	 */
	public boolean equals(Object o)
	{
		// super.equals is not called, so no base-class state beyond the play flag is compared.
		if (o instanceof GotoFrameNode)
		{
			GotoFrameNode mt = (GotoFrameNode) o;
			if ((mt.index == index) && (mt.isPlay() == isPlay()))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * @return Maximum number of children
	 */
	protected int maxChildren()
	{
		return 0;
	}

	public Object accept(NodeVisitor v, Object arg)
	{
		return v.visit(this, arg);
	}
}
