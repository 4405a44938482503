package com.talvara;

import java.io.IOException;
import java.io.Reader;

/**
 * A character stream that reads from a Reader.
 */
public class CharStream extends LookaheadBuffer {

    private Reader reader;

    public CharStream(Reader reader) {
        this.reader = reader;
    }

    /**
     * Reads until position + count characters are buffered; '\uffff' marks the end of input.
     */
    public void fill(int count) throws CharStreamException {
        try {
            sync();
            while (buffer.count < position + count) {
                int c = reader.read();
                buffer.append(c == -1 ? '\uffff' : (char) c);
            }
        } catch (IOException e) {
            throw new CharStreamIOException(e);
        }
    }
}
