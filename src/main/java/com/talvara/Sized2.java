package com.talvara;

/** Implemented by objects that report a size.
 *
 */
public interface Sized2 {
    /**
     * Single method, so a lambda can implement this interface.
     */
    int getSize();
}
