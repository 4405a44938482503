/*
 * Forwards each Logger2 call to one wrapped java.util.logging logger, first turning the message
 * object into a string. trace logs at FINEST and info at INFO, and the two enabled checks ask that
 * same logger.
 */
package com.talvara;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adapts a java.util.logging Logger to Logger2, mapping debug to FINE, warn to WARNING and error to
 * SEVERE.
 */
public class JulLogger implements Logger2 {
    private Logger logger;

    /**
     * Stores the given logger as is; the constructor is package-private, so instances come only
     * from this package.
     */
    JulLogger(final Logger logger) {
        super();
        this.logger = logger;
    }

    /**
     * Calls toString on the message before logging, so a null message throws NullPointerException
     * even when FINE is disabled.
     */
    public void debug(final Object object) {
        this.logger.log(Level.FINE, object.toString());
    }

    public void trace(final Object object) {
        this.logger.log(Level.FINEST, object.toString());
    }

    /**
     * Passes the throwable through, so the logging handlers can print its stack trace with the
     * message.
     */
    public void debug(final Object object, final Throwable throwable) {
        this.logger.log(Level.FINE, object.toString(), throwable);
    }

    public void info(final Object object) {
        this.logger.log(Level.INFO, object.toString());
    }

    public void warn(final Object object) {
        this.logger.log(Level.WARNING, object.toString());
    }

    public void error(final Object object) {
        this.logger.log(Level.SEVERE, object.toString());
    }

    public void warn(final Object object, final Throwable throwable) {
        this.logger.log(Level.WARNING, object.toString(), throwable);
    }

    public void error(final Object object, final Throwable throwable) {
        this.logger.log(Level.SEVERE, object.toString(), throwable);
    }

    /**
     * isLoggable uses the effective level, so the answer follows any level set on an ancestor
     * logger.
     */
    public boolean isDebugEnabled() {
        // getLevel() is null for loggers that inherit their level
        return this.logger.isLoggable(Level.FINE);
    }

    public boolean isInfoEnabled() {
        return this.logger.isLoggable(Level.INFO);
    }
}
