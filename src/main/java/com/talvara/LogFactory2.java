package com.talvara;

/**
 * Hands out loggers from the logging library that the setting kinesis.logging names: "log4j",
 * "commons" (commons-logging) or, by default, java.util.logging.
 */
public class LogFactory2 {
    private static LoggerProvider provider;

    public static Logger2 getLog(Class clazz) {
        return getProvider().getLogger(clazz);
    }

    public static Logger2 getLog(String name) {
        return getProvider().getLogger(name);
    }

    /**
     * Sends every message that is logged from now on to the sink too.
     */
    public static void addSink(MessageSink sink) {
        getProvider().addSink(sink);
    }

    private static synchronized LoggerProvider getProvider() {
        if (provider != null)
            return provider;
        // The settings log while they load: until they have loaded, java.util.logging serves and
        // the choice is not kept.
        Configuration config = Configuration.getInstance();
        String name = config == null ? null : config.getLogging();
        LoggerProvider chosen;
        if ("log4j".equalsIgnoreCase(name))
            chosen = new Log4jLogFactory();
        else if ("commons".equalsIgnoreCase(name))
            chosen = new CommonsLogProvider();
        else
            chosen = new JulLogFactory();
        chosen.init();
        if (config != null)
            provider = chosen;
        return chosen;
    }
}
