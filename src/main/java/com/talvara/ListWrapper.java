package com.talvara;

/**
 * Base of the checked exceptions that the ActionScript codec (ActionCodec) reports.
 */
public class ListWrapper extends Exception {

    public ListWrapper() {
        super();
    }

    public ListWrapper(String message) {
        super(message);
    }
}
