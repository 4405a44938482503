/*
 * Unchecked exception type, created with or without a message.
 */
package com.talvara;

public class SwfRuntimeException extends RuntimeException {

    public SwfRuntimeException() {
        super();
    }
    public SwfRuntimeException(String message) {
        super(message);
    }
}
