/*
 * Callback interface that messages are written to and that can then be flushed.
 */
package com.talvara;

public interface MessageSink {
    public void write(String msg);
    public void flush();
}
