/*
 * Circular array of tokens: append writes at head plus count, get reads by offset from the oldest
 * entry, and removeFirst advances head. grow doubles the array and copies the entries so that they
 * start at index zero again, and all index arithmetic relies on the length being a power of two.
 */
package com.talvara;

/**
 * Growable first-in first-out queue of BaseToken. The array length is kept a power of two and
 * indexed with a mask.
 */
class ObjectRingBuffer {

    private BaseToken[] buffer;
    private int mask;
    private int head;
    protected int count;

    public ObjectRingBuffer(int capacity) {
        if (capacity < 0)
            allocate(16);
        else if (capacity >= 1073741823) {
            allocate(Integer.MAX_VALUE);
        } else {
            int bits;
            // Rounds the capacity up to a power of two that is at least 2: a capacity of 5 gives
            // 8, and 0 or 1 gives 2.
            for (bits = 2; bits < capacity; bits *= 2);
            allocate(bits);
        }

    }

    public final void append(BaseToken item) {
        if (count == buffer.length)
            grow();
        // The masked sum wraps around the end of the array: with length 8, head 6 and count 3 the
        // item goes to slot 1.
        buffer[head + count & mask] = item;
        ++count;
    }

    public final BaseToken get(int position) {
        return buffer[head + position & mask];
    }

    private final void grow() {
        // Reads through get, so the entries are copied oldest first even when the live range wraps
        // past the end of the old array.
        BaseToken[] temp = new BaseToken[buffer.length * 2];
        for (int i = 0; i < buffer.length; ++i) {
            temp[i] = get(i);
        }

        // The copy is now in logical order, so head can restart at 0 and count stays the same.
        buffer = temp;
        mask = buffer.length - 1;
        head = 0;
    }

    private final void allocate(int capacity) {
        buffer = new BaseToken[capacity];
        mask = capacity - 1;
        head = 0;
        count = 0;
    }

    public final void removeFirst() {
        head = head + 1 & mask;
        --count;
    }

}
