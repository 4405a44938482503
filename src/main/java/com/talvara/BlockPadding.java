package com.talvara;

import java.security.SecureRandom;

public interface BlockPadding {
	
	void initRandom(SecureRandom sr) throws IllegalArgumentException;

	int addPadding(byte[] input, int inOff);

	/**
	 * Only this method declares InvalidCipherTextException; the others declare no checked exception.
	 */
	int padCount(byte[] output) throws InvalidCipherTextException;
}
