/*
 * Supplies loggers backed by java.util.logging: construction rewires the shared root logger,
 * getLogger wraps named loggers, and addSink adds root handlers with the console's formatter.
 */
package com.talvara;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JulLogFactory implements LoggerProvider {
    private Formatter formatter;
    private List sinks;
    
    private Level level;

    JulLogFactory() {
        formatter = new LogFormatter();
        sinks = new ArrayList();
        level = Level.INFO;

        // Existing root handlers are dropped so records print only through the console handler
        // below.
        Logger root = Logger.getLogger("");
        Handler[] julHandlers = root.getHandlers();
        if (julHandlers.length > 0) {
            for (int i = 0; i < julHandlers.length; i++)
                root.removeHandler(julHandlers[i]);
        }
        
        final ConsoleHandler consoleHandler = new ConsoleHandler();
        consoleHandler.setFormatter(formatter);
        // Passes every level; logger levels do the filtering.
        consoleHandler.setLevel(Level.FINEST);
        root.addHandler(consoleHandler);
        
        if (root.getLevel() == null)
            root.setLevel(level);
    }

    public void init() {
        // do nothing
    }

    public Logger2 getLogger(String name) {
        Logger logger = Logger.getLogger(name);

        // A logger lacking its own level is pinned to INFO rather than inheriting one.
        if (logger.getLevel() == null)
            logger.setLevel(level);

        return new JulLogger(logger);
    }

    public Logger2 getLogger(@SuppressWarnings("unchecked")
            Class clazz) {
        return getLogger(clazz.getName());
    }

    public void addSink(MessageSink sink) {
        // Each call adds a new handler, so adding one sink twice delivers every record to it
        // twice.
        Logger.getLogger("").addHandler(new LogSinkHandler(sink, formatter));
    }
}
