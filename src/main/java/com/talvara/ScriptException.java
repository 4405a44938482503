/*
 * A ParseException subtype, with or without a message, that AbstractLexer.init may throw.
 */
package com.talvara;

/**
 * A script exception.
 */
public class ScriptException extends ParseException {

    public ScriptException() {
    }

    public ScriptException(String message) {
        super(message);
    }

}
