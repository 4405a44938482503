package com.talvara;

/**
 * Implemented by nodes that report an OperatorType.
 */
public interface Typed {
    public OperatorType getType();

}
