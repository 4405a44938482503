/*
 * Tree node of kind 223 holding one base operand and an integer index; it yields a value, reports
 * no side effects and is passed to visitors as its own type.
 */
package com.talvara;

public class GetPropertyNode extends Operation implements Operand
{
	private int index;

    public GetPropertyNode( Node base, int i)
	{
		super(223, new Node[] {base});
		
		index = i;
	}

    public Node getOperand()
   {
      return getChild(0);
   }

    public int getIndex()
   {
      return index;
   }
   
   public boolean isVoid()
   {
      return false;
   }

    public boolean hasSideEffects()
   {
      return false;
   }

    public boolean equals( Object obj)
	{
		if (obj instanceof GetPropertyNode)
		{
			GetPropertyNode rn = (GetPropertyNode) obj;

			// Two nodes match only when the superclass comparison holds and their indexes agree,
			// so equal operands with different indexes are unequal.
			if (super.equals(rn) && index==rn.index)
			{
				return true;
			}
		}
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
