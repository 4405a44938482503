package com.talvara;

import java.security.SecureRandom;

public interface BlockPadding {
	
	void initRandom(SecureRandom sr) throws IllegalArgumentException;

	int processBlock(byte[] input, int inOff);

	/**
	 * Only this method declares ScriptError; the others declare no checked exception.
	 */
	int processFinal(byte[] output) throws ScriptError;
}
