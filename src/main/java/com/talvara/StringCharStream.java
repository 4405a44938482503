package com.talvara;

/**
 * A character stream source that reads from a String.
 */
public class StringCharStream extends LookaheadBuffer {

    private String text;
    private int length;
    /** End of stream reached using this input stream? */
    boolean exhausted = false;
    private int readIndex = 0;

    /**
     * Create a StringCharStream for given a String
     * @param text
     *            the String object to read input from
     */
    public StringCharStream(String text) {
        this.text = text;
        length = text.length();
    }

    /** Return a lookahead character */
    public char lookahead(int i) throws CharStreamException {
        // sync runs first so that position and the buffer reflect earlier consumes.
        sync();
        int offset = position - buffer.count + (i);
        if (offset > 0) {
            fillAll(offset);
        }
        return buffer.charAt(position + (i) - 1);
    }

    /** Fetch input from the string and store it into the lookahead buffer */
    public void fill(int amount) throws CharStreamException {
        int n = position - buffer.count + (amount);
        if (readIndex + n > length) {
            n = length - readIndex;
            exhausted = true;
        }

        for (int i = 0; i < n; i++) {
            buffer.append(text.charAt(readIndex++));
        }
        if (exhausted) {
            buffer.append('\uffff');
        }
    }

    /**
     * Like fill, but n is the number of characters to add, not a lookahead depth.
     */
    public void fillAll(int n) throws CharStreamException {
        if (readIndex + (n) > length) {
            n = length - readIndex;
            exhausted = true;
        }

        for (int i = 0; i < n; i++) {
            buffer.append(text.charAt(readIndex++));
        }
        if (exhausted) {
            buffer.append('\uffff');
        }
    }

    // apply pending consumes: while marks are set only the position advances,
    // otherwise the consumed characters are removed from the buffer
    protected void sync() {
        if (markCount > 0) {
            position = position + pendingConsumes;
            pendingConsumes = 0;
        } else {
            while (pendingConsumes > 0) {
                buffer.removeFirst();
                pendingConsumes--;
            }
        }
    }
}
