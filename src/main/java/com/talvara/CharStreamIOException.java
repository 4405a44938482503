package com.talvara;

import java.io.IOException;

public class CharStreamIOException extends CharStreamException {
    /** The original exception */
    public IOException cause;

    /** Creates a new CharStreamIOException.
     *
     *  @param exception the wrapped exception
     */
    public CharStreamIOException(IOException exception) {
        // The IOException's message becomes this exception's message, and the original is kept in
        // cause.
        super(exception.getMessage());
        cause = exception;
    }    
}
