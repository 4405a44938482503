package com.talvara;

import java.io.IOException;

public class WrappedIoException extends CharStreamException {
    /** The original exception */
    public IOException cause;

    /** Creates a new WrappedIoException.
     *
     *  @param exception the wrapped exception
     */
    public WrappedIoException(IOException exception) {
        // The IOException's message becomes this exception's message, and the original is kept in
        // cause.
        super(exception.getMessage());
        cause = exception;
    }    
}
