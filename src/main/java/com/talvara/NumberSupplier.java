package com.talvara;

/**
 * Supplies a numeric value.
 * 
 */
public interface NumberSupplier {
    /**
     * Access the number value
     * 
     * @return Number value
     */
    public Number getNumber();
}
