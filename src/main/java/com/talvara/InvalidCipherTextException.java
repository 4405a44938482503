package com.talvara;

/**
 * The cipher text could not be decoded: its last block or its padding is corrupt.
 */
public class InvalidCipherTextException extends DecodeException
{
	/**
	 * Creates an empty InvalidCipherTextException.
	 */
	public InvalidCipherTextException() { super(); }

	/**
	 * Creates an InvalidCipherTextException.
	 */
	public InvalidCipherTextException(String message) { super(message); }
}
