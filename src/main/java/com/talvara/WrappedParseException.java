package com.talvara;

/**
 * Passes a syntax error through code that throws ScriptException.
 */
public class WrappedParseException extends ScriptException {

    public SourceParseException cause;

    public WrappedParseException(SourceParseException cause) {
        super(cause.getMessage());
        this.cause = cause;
    }
}
