/*
 * Supplies loggers backed by log4j categories: construction configures log4j from a class-path
 * log4j.properties when it loads, else gives the root a console appender at INFO; addSink adds
 * root appenders sharing that layout.
 */
package com.talvara;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public class Log4jLogFactory implements LoggerProvider {

    private PatternLayout layout;

    Log4jLogFactory() {

        // Lines show a millisecond time, the level padded to five, the last category-name segment,
        // the nested diagnostic context and the message.
        layout = new
                 PatternLayout("%d{HH:mm:ss,SSS} %-5p %c{1} %x - %m\n");

        boolean configured= false;
        InputStream logProps = getClass().getClassLoader()
                                      .getResourceAsStream("log4j.properties");

        if (logProps != null) {
            try { 
                Properties props = new Properties();
                props.load(logProps);
                PropertyConfigurator.configure( props );
                logProps.close();
                configured= true;
            } catch (IOException e ) {
                // A read failure leaves configured false, so the console fallback below applies.
                e.printStackTrace();
            }
        } 

        // The fallback also applies when the properties loaded but gave the root no appenders.
        if (!configured || !Category.getRoot().getAllAppenders().hasMoreElements()) {
           Category.getRoot().addAppender(
                new ConsoleAppender(layout));
           Category.getRoot().setLevel(Level.INFO);
        }
    }

    public void init() {
        // do nothing
    }

    public Logger2 getLogger(String name) {
        return new Log4jLogger(Category.getInstance(name));
    }

    public Logger2 getLogger(@SuppressWarnings("unchecked")
            Class clazz) {
        return new Log4jLogger(Category.getInstance(clazz));
    }

    public void addSink(MessageSink sink) {
        Category.getRoot().addAppender(new LogSinkAppender(sink, layout));
    }
}
