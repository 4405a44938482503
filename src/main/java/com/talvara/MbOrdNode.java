package com.talvara;

/**
 * Tree node with a single child operand.
 */
public class MbOrdNode extends Operation
{
   /**
    * Passes node code 202 with exactly one child; maxChildren caps the count at one.
    */
   public MbOrdNode(Node child)
	{
		super(202, new Node[] {child});
	}

   public boolean isVoid()
   {
      return false;
   }

    public boolean hasSideEffects()
	{
		return false;
	}

    protected int maxChildren()
	{
		return 1;
	}

	/** Visitor pattern implementation. */
    public Object accept( NodeVisitor visitor, Object param)
	{
		return visitor.visit(this, param);
	}
}
