package com.talvara;

/**
 * A type whose size can be measured.
 * 
 */
public interface Sized {
   
	/** Returns the size. */
	int getSize();
}
