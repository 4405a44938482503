package com.talvara;

import java.util.List;

/**
 * ActionScript source that failed to parse: holds the errors the parser reported.
 */
public class ListHolder extends ListWrapper {

    private List errors;

    public ListHolder(List errors) {
        this("ActionScript parse failed", errors);
    }

    public ListHolder(String message, List errors) {
        super(message + (errors == null || errors.isEmpty() ? "" : ": " + errors.get(0)));
        this.errors = errors;
    }

    public List getErrors() {
        return errors;
    }
}
