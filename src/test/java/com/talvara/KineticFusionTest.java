/*
 * Runs the command-line entry point with an unknown command and checks, through a log sink, that
 * the usage line is printed.
 */
package com.talvara;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KineticFusionTest {
    @Test
    public void aWrongCommandPrintsTheUsage() throws Exception {
        final StringBuffer log = new StringBuffer();
        LogFactory2.addSink(new MessageSink() {
            public void write(String msg) {
                log.append(msg);
            }

            public void flush() {
            }
        });
        // "convert" is not among the commands the usage line lists.
        KineticFusion.main(new String[] {"convert", "a.swf"});
        assertTrue(log.toString(), log.toString().contains("processFile {toSWF|toXML} FileName OutputFileName"));
    }
}
