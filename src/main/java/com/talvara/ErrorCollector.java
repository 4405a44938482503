package com.talvara;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors reported during processing.
 * 
 */
public class ErrorCollector implements ErrorSink {
    private static Logger2 log;

    /* errors collected so far. */
    private List errors = new ArrayList();
    /* whether an error was added since the last reset */
    private boolean failed = false;

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Clearing the list and the flag together keeps isOk true exactly when nothing was added
        // since the last reset.
        errors.clear();
        failed = false;
    }

    /**
     * {@inheritDoc}
     */
    public void addError(Exception error) {
        errors.add(error);

        // Once set, this stays true until reset, even if the caller empties the list.
        failed = true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isOk() {
        return !(failed);
    }

    /**
     * Returns collected errors.
     * 
     * @return errors collected so far
     */
    public List getErrors() {
        // Returns the live list, so changes by the caller affect later calls but never the failed
        // flag.
        return errors;
    }

    static {
        log = LogFactory2.getLog(ErrorSink.class.getName());
    }
}
