package com.talvara;

/**
 * Base of the checked exceptions that the ActionScript codec (ActionCodec) reports.
 */
public class ActionCodecException extends Exception {

    public ActionCodecException() {
        super();
    }

    public ActionCodecException(String message) {
        super(message);
    }
}
