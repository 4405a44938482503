package com.talvara;

/**
 * There was a logical error in the code.
 */
public class ScriptError extends DecodeException
{
	/**
	 * Creates an empty ScriptError.
	 */
	public ScriptError() { super(); }

	/**
	 * Creates a ScriptError.
	 */
	public ScriptError(String message) { super(message); }
}
