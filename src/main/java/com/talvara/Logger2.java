/*
 * Declares the calls the program logs through: trace and info take only a message, debug, warn and
 * error can also take a throwable, and two checks report whether debug or info is enabled.
 */
package com.talvara;

/**
 * The program's logger, whichever logging library stands behind it.
 */
public interface Logger2 {
    void trace(Object message);

    void debug(Object message);

    void debug(Object message, Throwable throwable);

    void info(Object message);

    void warn(Object message);

    void warn(Object message, Throwable throwable);

    void error(Object message);

    void error(Object message, Throwable throwable);

    boolean isDebugEnabled();

    boolean isInfoEnabled();
}
