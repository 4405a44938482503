package com.talvara;

/**
 * An Action may be <code>perform</code>ed at runtime.
 */
public interface Action {

    /**
     * Performs this action.
     */
    void perform();

}
