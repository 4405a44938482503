/*
 * First-in first-out queue of chars kept in a circular array whose length is a power of two, so
 * positions wrap with a bit mask instead of a modulo. append writes at the tail and doubles the
 * array when it is full, charAt reads by offset from the oldest char, and removeFirst advances
 * past it.
 */
package com.talvara;

public class CharRingBuffer {
    protected char[] buffer;
    private int mask;
    private int head;
    protected int count;

    public CharRingBuffer(int capacity) {
        if (capacity < 0)
            allocate(16);
        else if (capacity >= 1073741823)
            allocate(Integer.MAX_VALUE);
        else {
            int bits;
            // Rounds up to a power of two that is at least 2, so the mask works: a capacity of 10
            // gives 16, and 0 or 1 gives 2.
            for (bits = 2; bits < capacity; bits *= 2);
            allocate(bits);
        }
    }

    public final void append(char ch) {
        if (count == buffer.length)
            grow();
        // The addition happens before the mask, so with length 8, head 6 and count 3 the char
        // lands at index 1.
        buffer[head + count & mask] = ch;
        ++count;
    }

    public final char charAt(int position) {
        return buffer[head + position & mask];
    }

    private final void grow() {
        char[] temp = new char[buffer.length * 2];
        for (int i = 0; i < buffer.length; ++i) {
            temp[i] = charAt(i);
        }

        // Entries were copied in logical order, so head restarts at 0 and count keeps its value.
        buffer = temp;
        mask = buffer.length - 1;
        head = 0;
    }

    public void allocate(int capacity) {
        buffer = new char[capacity];
        mask = capacity - 1;
        head = 0;
        count = 0;
    }

    public final void removeFirst() {
        head = head + 1 & mask;
        --count;
    }

}
