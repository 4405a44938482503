package com.talvara;

import java.util.List;

/**
 * Receives the errors found while parsing, so that parsing can go on and report them together.
 */
public interface ErrorSink {
    void reset();

    void addError(Exception error);

    boolean isOk();

    List getErrors();
}
