package com.talvara;

/**
 * A token source that filters another one, which getInner returns.
 */
public interface ChainedType extends ValueSupplier {
    void reset();

    ValueSupplier getInner();
}
