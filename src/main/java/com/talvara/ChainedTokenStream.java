package com.talvara;

/**
 * A token source that filters another one, which getInner returns.
 */
public interface ChainedTokenStream extends TokenStream {
    void reset();

    TokenStream getInner();
}
