package com.talvara;

/**
 * Supplies a value on evaluation.
 * 
 */
public interface ValueSupplier {
    /**
     * Evaluates and returns the value.
     * 
     * @return the evaluated value
     */
    public LabeledValue evaluate() throws ScriptException;
}
