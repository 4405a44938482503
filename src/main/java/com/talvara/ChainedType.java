package com.talvara;

/**
 * A token source that filters another one, which getInner returns.
 */
public interface ChainedType extends TokenStream {
    void reset();

    TokenStream getInner();
}
