/*
 * Wraps a register number together with the node last known to be in it. It takes that node's
 * opcode, answers isVoid and hasSideEffects from the node, has no children, and accept returns the
 * context without calling the visitor.
 */
package com.talvara;

/**
 * Represents the value loaded from a register.
 */
class RegisterLoad
	extends Operation
{
	private int register;
	private Node value;

	public RegisterLoad( int register, Node value )
	{
		super( value.getOpcode() );
		this.register = register;
		this.value = value;
	}

	public Node getValue() { return value; }
	public int getRegister() { return register; }

	protected int maxChildren() { return 0; }
	public boolean isVoid() { return value.isVoid(); }
	public boolean hasSideEffects()
	{
		return value.hasSideEffects();
	}

	public Object accept( NodeVisitor visitor, Object context )
	{
		return context;
	}
}
