package com.talvara;

/**
 * The default token factory of a lexer.
 */
public class DefaultTokenFactory implements TokenFactory {

    public LabeledValue newToken() {
        return new Token();
    }
}
