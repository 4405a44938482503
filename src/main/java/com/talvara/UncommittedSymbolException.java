/*
 * A checked exception, so code that throws it must declare it and callers must catch or pass it
 * on; each constructor hands its arguments unchanged to Exception.
 */
package com.talvara;

/**
 * Checked exception with the four standard Exception constructors.
 */
public class UncommittedSymbolException extends Exception {
    public UncommittedSymbolException() {
        super();
    }

    public UncommittedSymbolException(String msg) {
        super(msg);
    }

    public UncommittedSymbolException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public UncommittedSymbolException(Throwable cause) {
        super(cause);
    }
}
