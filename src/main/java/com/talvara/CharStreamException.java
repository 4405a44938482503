package com.talvara;

/**
 * A failure of the character stream under a lexer (not a syntax error).
 */
public class CharStreamException extends ParseException {

    public CharStreamException(String message) {
        super(message);
    }
}
