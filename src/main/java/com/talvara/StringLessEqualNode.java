package com.talvara;

/**
 * Passes node code 261 to BinaryOp. Its type is always le, and it always reports side effects.
 */
public class StringLessEqualNode extends BinaryOp implements Typed
{
    private static OperatorType type = Types.STRING_LESS_EQUAL;

    public StringLessEqualNode(Node term1, Node term2)
	{
      super(261, term1, term2);
	}

	public OperatorType getType()
   {
      return type;
   }

   public boolean hasSideEffects()
	{
		return true;
	}

	/** Visitor pattern implementation. */
    public Object accept( NodeVisitor visitor, Object param)
	{
		return visitor.visit(this, param);
	}
}
