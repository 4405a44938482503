package com.talvara;

/**
 * The operator of a typed node (see Types); its size is the operator's precedence.
 * 
 */
public interface OperatorType {
   
	/** Returns the size. */
	int getSize();
}
