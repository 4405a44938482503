package com.talvara;

import java.util.List;

/**
 * ActionScript source that failed to parse: holds the errors the parser reported.
 */
public class ListHolder extends ActionCodecException {

    private List errors;

    public ListHolder(List errors) {
        super("ActionScript parse failed" + (errors.isEmpty() ? "" : ": " + errors.get(0)));
        this.errors = errors;
    }

    public List getErrors() {
        return errors;
    }
}
