package com.talvara;

/**
 * Represents a loaded register that has no known contents.
 */
class RegisterRestore
	extends RegisterLoad
{
	private static Node placeholder =
		NullNode.INSTANCE;

	private int register;

	public RegisterRestore( int register )
	{
		// The shared marker stands in as the value, so getValue on a restore returns
		// NullNode.INSTANCE.
		super( register, placeholder );
		this.register = register;
	}
}
