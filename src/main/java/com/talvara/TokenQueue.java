package com.talvara;

/**
 * A circular FIFO buffer of up to 63 values read from a supplier.
 */
class TokenQueue {

    private static Logger2 log = LogFactory2.getLog(TokenQueue.class);
    /**
     * There are 64 slots, but one always stays empty so that head == tail means empty. Indexes
     * wrap with & 0x3f. head is the next value to take, tail the next free slot, and peek the
     * lookahead cursor between them.
     */
    private BaseToken[] items = new BaseToken[64];
    private int head = 0, peek = 0, tail = 0;
    private TokenStream source;

    TokenQueue(TokenStream supplier) {
        this.source = supplier;
    }

    public void clear() {
        head = tail = peek = 0;
    }

    // get next Unit in FIFO queue
    public BaseToken next() {
        BaseToken value = null;

        if (head == tail) {               // empty buffer?
            fill();
        }
        // At end of input, a new Token with index 1 is returned; index 1 is also what stops fill.
        if (head == tail) {               // still empty
            value = new Token();
            value.setIndex(1);
        } else {
            value = items[head++];
            head &= 0x3f;
        }
        // Consuming resets the lookahead to the new head.
        peek = head;
        return value;
    }

    // get next Unit in FIFO queue without "consuming it"
    public BaseToken peekNext() {
        BaseToken value = null;

        if (peek == tail) {           // empty buffer?
            fill();
        }
        if (peek == tail) {           // still empty
            value = new Token();
            value.setIndex(1);
        } else {
            value = items[peek++];
            peek &= 0x3f;
        }
        return value;
    }

    public void rewindPeek() {
        if (peek != head) {           // not empty
            peek--;
            peek &= 0x3f;
        }
    }

    // take the values up to the peek position and remove them from the buffer
    public BaseToken[] drain() {
        // Example: head 60, peek 2 gives 2 - 60 + 64 = 6 values.
        int count = peek - head;

        if (count < 0) {
            count += 64;
        }
        BaseToken[] output = new BaseToken[count];
        for (int i = 0; i < count; i++) {
            output[i] = items[head++];
            head &= 0x3f;
        }
        return output;
    }

    protected void fill() {
        // Free slots, keeping one empty: head 0 and tail 0 give 63. Zero means full, and nothing
        // is read.
        int count = head - tail - 1;
        if (count < 0) {
            count += 64;
        } else if (count == 0) {
            log.warn("KST Buffer overflow. Disable SlashID support");
        }
        // A ScriptException ends the fill quietly, keeping what was already read.
        try {
            for (int i = 0; i < count; i++) {
                BaseToken unit = source.evaluate();

                add(unit);
                if (unit.getIndex() == 1) {
                    break;
                }
            }
        } catch (ScriptException bse) {
        }
    }

    // add'l items may be fed to the buffer externally
    protected void add(BaseToken unit) {
        // There is no space check; callers must not add when 63 values are held.
        items[tail++] = unit;
        tail &= 0x3f;
    }
}
