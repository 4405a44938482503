/*
 * Forwards each Logger2 call to the wrapped log4j Category. Trace goes through the generic log
 * call with Level.TRACE, every other level uses the Category method of the same name, and the two
 * enabled checks ask the Category directly.
 */
package com.talvara;

import org.apache.log4j.Category;
import org.apache.log4j.Level;

/**
 * Adapts a log4j Category to Logger2.
 */
public class Log4jLogger implements Logger2 {
    private Category category;

    /**
     * Package-private, so the Category is handed in only from code in com.talvara or a subclass,
     * and it is kept as given.
     */
    Log4jLogger(Category category) {
        this.category = category;
    }

    public void trace(Object message) {
        category.log(Level.TRACE, message);
    }

    public void debug(Object message) {
        category.debug(message);
    }

    public void debug(Object message, Throwable throwable) {
        category.debug(message, throwable);
    }

    public void info(Object message) {
        category.info(message);
    }

    public void warn(Object message) {
        category.warn(message);
    }

    public void warn(Object message, Throwable throwable) {
        category.warn(message, throwable);
    }

    public void error(Object message) {
        category.error(message);
    }

    public void error(Object message, Throwable throwable) {
        category.error(message, throwable);
    }

    public boolean isDebugEnabled() {
        return category.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return category.isInfoEnabled();
    }
}
