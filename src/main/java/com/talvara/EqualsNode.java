/*
 * Binary node with code 220 over a left and right operand; it reports the EQUALS operator type and
 * hands itself to a visitor.
 */
package com.talvara;

public class EqualsNode extends BinaryOp implements Typed
{
	/**
	 * Static, so every instance returns this same type from getType.
	 */
	private static OperatorType defaultStyle = Types.EQUALS;

	public EqualsNode(Node left, Node right)
	{
		super(220, left, right);
	}

	@Override
	public OperatorType getType()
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
