/*
 * Checks that a warning from a logger obtained through LogFactory2 reaches a registered
 * MessageSink, formatted with level and class name, and that log4j's root category carries the
 * LogSinkAppender.
 */
package com.talvara;

import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.apache.log4j.Category;
import org.junit.Test;

public class LogFactory2Test {
    @Test
    public void messagesReachTheSinkThroughTheBackEndThatTheSettingPicks() {
        final StringBuffer received = new StringBuffer();
        LogFactory2.addSink(new MessageSink() {
            public void write(String msg) {
                received.append(msg);
            }

            public void flush() {
            }
        });
        LogFactory2.getLog(LogFactory2Test.class).warn("disk nearly full");

        assertTrue(received.toString(), received.toString().contains("WARN  LogFactory2Test  - disk nearly full"));
        boolean viaLog4j = false;
        // The root may hold several appenders, so each one is checked rather than only the first.
        for (Enumeration e = Category.getRoot().getAllAppenders(); e.hasMoreElements();)
            viaLog4j |= e.nextElement() instanceof LogSinkAppender;
        assertTrue(viaLog4j);
    }
}
