package com.talvara;

public class TwoOperandInsn extends BinaryOp implements Typed
{
	/**
	 * Copied from SizedTypes.DEFAULT once, at class load. A later assignment to DEFAULT does not
	 * reach this field.
	 */
	private static Sized defaultStyle = SizedTypes.DEFAULT;

	public TwoOperandInsn(Node left, Node right)
	{
		super(220, left, right);
	}

	@Override
	public Sized getType()
	{
		return defaultStyle;
	}

	/**
	 * Always true, whatever the operands are.
	 */
	@Override
	public boolean hasSideEffects()
	{
		return true;
	}

	public Object accept(NodeVisitor v, Object arg)
	{
		return v.visit(this, arg);
	}
}
