package com.talvara;

/**
 * There was a logical error in the code.
 */
public class InvalidCipherTextException extends DecodeException
{
	/**
	 * Creates an empty InvalidCipherTextException.
	 */
	public InvalidCipherTextException() { super(); }

	/**
	 * Creates a InvalidCipherTextException.
	 */
	public InvalidCipherTextException(String message) { super(message); }
}
