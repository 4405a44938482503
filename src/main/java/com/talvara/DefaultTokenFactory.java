package com.talvara;

/**
 * The default token factory of a lexer.
 */
public class DefaultTokenFactory implements TokenFactory {

    public LabeledValue nextToken() {
        return new Token();
    }
}
