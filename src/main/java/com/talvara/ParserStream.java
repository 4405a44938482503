package com.talvara;

/**
 * Wraps a token source and exposes it again through getInner.
 */
public class ParserStream extends FilteredSource implements ChainedType {

    public ParserStream(TokenSource lexer) {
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
    public TokenSource getInner() {
        return this.source;
    }
}
