package com.talvara;

/**
 * Wraps a token source and exposes it again through getInner.
 */
public class ParserStream extends FilteredSource implements ChainedTokenStream {

    public ParserStream(TokenStream lexer) {
        super(lexer);
    }

    /**
     * No state to reset
     */
    public void reset() {
    }

    /**
     * Return the inner stream.
     */
    public TokenStream getInner() {
        return this.source;
    }
}
