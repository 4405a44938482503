package com.talvara;

public interface Provider
{
    /**
     * Single accessor returning the engine.
     */
    Codec get();
}
