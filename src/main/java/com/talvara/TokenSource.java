package com.talvara;

/**
 * A source of tokens
 */
public interface TokenSource
{
    /**
     * Returns the next token
     */
    LabeledValue nextToken();
}
