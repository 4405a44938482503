package com.talvara;

/**
 * A type whose size can be measured.
 * 
 */
public interface OperatorType {
   
	/** Returns the size. */
	int getSize();
}
