package com.talvara;

import java.util.List;

/**
 * ActionScript source that failed to parse: holds the errors the parser reported.
 */
public class ParseErrorsException extends ActionCodecException {

    private List errors;

    public ParseErrorsException(List errors) {
        super("ActionScript parse failed" + (errors.isEmpty() ? "" : ": " + errors.get(0)));
        this.errors = errors;
    }

    public List getErrors() {
        return errors;
    }
}
