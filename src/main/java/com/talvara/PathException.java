/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.talvara;

public class PathException extends Exception {

    public PathException(String message) {
        super(message);
    }
}
