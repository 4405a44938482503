package com.talvara;

/*
 * Base interface for logging services.
 */
public interface LoggerProvider
{
    /**
     * Loggers can be looked up either by name or by class.
     */
    Logger2 getLogger( String name);

    Logger2 getLogger( Class clazz);

    void init();

    void addSink( MessageSink sink);
}
