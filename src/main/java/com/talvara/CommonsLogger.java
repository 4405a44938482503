/*
 * Forwards each Logger2 call unchanged to the wrapped commons-logging Log, so enabled levels and
 * output follow that Log's configuration.
 */
package com.talvara;

import org.apache.commons.logging.Log;

/**
 * Adapts a commons-logging Log to Logger2.
 */
public class CommonsLogger implements Logger2 {
    private Log log;

    /**
     * Package-private, so only code in this package can wrap a Log.
     */
    CommonsLogger(Log log) {
        this.log = log;
    }

    public void trace(Object message) {
        log.trace(message);
    }

    public void debug(Object message) {
        log.debug(message);
    }

    public void debug(Object message, Throwable throwable) {
        log.debug(message, throwable);
    }

    public void info(Object message) {
        log.info(message);
    }

    public void warn(Object message) {
        log.warn(message);
    }

    public void warn(Object message, Throwable throwable) {
        log.warn(message, throwable);
    }

    public void error(Object message) {
        log.error(message);
    }

    public void error(Object message, Throwable throwable) {
        log.error(message, throwable);
    }

    /**
     * Reports the wrapped Log's own setting, which lets callers skip building debug messages that
     * would be discarded.
     */
    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }
}
