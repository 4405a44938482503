/*
 * Abstract output target whose only concrete method, writeEmpty, forwards a zero-length byte array
 * to write.
 */
package com.talvara;

public abstract class OutputSink {

    public abstract void record(SoundStreamFormat body);

    public abstract void write(byte[] body);

    public abstract void flush();

    public void writeEmpty() {
        this.write(new byte[0]);
    }

    public abstract void close();

}
