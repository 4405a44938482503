package com.talvara;

/**
 * Implemented by nodes that report a OperatorType type.
 */
public interface Typed {
    public OperatorType getType();

}
