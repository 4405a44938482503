package com.talvara;

/**
 * Implemented by nodes that report a Sized type.
 */
public interface Typed {
    public Sized getType();

}
