package com.talvara;

/**
 * The default token factory of a lexer.
 */
public class DefaultTokenFactory implements TokenFactory {

    public BaseToken newToken() {
        return new Token();
    }
}
