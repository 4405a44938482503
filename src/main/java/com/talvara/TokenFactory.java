package com.talvara;

/**
 * A source of tokens
 */
public interface TokenFactory
{
    /**
     * Returns the next token
     */
    BaseToken newToken();
}
