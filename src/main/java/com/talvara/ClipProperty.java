package com.talvara;

/**
 *
 *  Implemented by objects that have a name and an index.
 *
 */
public interface ClipProperty {
    public int getIndex();
    public String getName();
}
