package com.talvara;

/**
 * Checked exception with the four standard Exception constructors.
 */
public class DrawingException extends Exception {
    public DrawingException() {
        super();
    }

    public DrawingException(String msg) {
        super(msg);
    }

    public DrawingException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DrawingException(Throwable cause) {
        super(cause);
    }
}
