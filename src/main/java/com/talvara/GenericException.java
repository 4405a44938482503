/*
 * SwfRuntimeException subclass with only a no-argument and a message constructor.
 */
package com.talvara;

public class GenericException extends SwfRuntimeException {

    public GenericException() { super(); }

    public GenericException(String message) { super(message); }
}
