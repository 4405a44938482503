package com.talvara;

/**
 * Checked exception with an optional message.
 */
public class DecodeException extends java.lang.Exception {
    /**
     * Creates a new instance of DecodeException
     */
    public DecodeException() {
    }

    public DecodeException(String message) {
        super(message);
    }
}
