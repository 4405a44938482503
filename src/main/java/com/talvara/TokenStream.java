package com.talvara;

/**
 * Supplies a value on evaluation.
 * 
 */
public interface TokenStream {
    /**
     * Evaluates and returns the value.
     * 
     * @return the evaluated value
     */
    public BaseToken evaluate() throws ScriptException;
}
