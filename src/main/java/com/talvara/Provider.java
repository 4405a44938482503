package com.talvara;

public interface Provider
{
    /**
     * Single accessor returning an Engine.
     */
    Engine get();
}
