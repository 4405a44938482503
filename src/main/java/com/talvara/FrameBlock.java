package com.talvara;

/**
 * Carries either a count or an Frame payload. Whichever one the constructor doesn't set keeps
 * its default, 0 or null.
 */
public class FrameBlock {

    protected Frame payload = null;

    protected int count = 0;
    protected int kind = 0;

    public FrameBlock(int kind, int x) {
        this.kind = kind;
        count = x;
    }

    public FrameBlock(int kind, Frame p) {
        this.kind = kind;
        payload = p;
    }

    public int getCount() {
        return count;
    }

    public Frame getPayload() {
        return payload;
    }
}
