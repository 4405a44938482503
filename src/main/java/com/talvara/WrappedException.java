/*
 * Codec exception that carries another exception, reuses its message and returns it from
 * getException.
 */
package com.talvara;

public class WrappedException extends ActionCodecException {
    private Exception cause;
    
    public WrappedException(Exception cause) {
        super(cause.getMessage());
        this.cause = cause;
    }
    
    public Exception getException() {
        return cause;
    }
}
