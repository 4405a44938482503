package com.talvara;

/**
 * Carries either a count or an ActionList payload. Whichever one the constructor doesn't set keeps
 * its default, 0 or null.
 */
public class Slot {

    protected ActionList payload = null;

    protected int count = 0;
    protected int kind = 0;

    public Slot(int kind, int x) {
        this.kind = kind;
        count = x;
    }

    public Slot(int kind, ActionList p) {
        this.kind = kind;
        payload = p;
    }

    public int getCount() {
        return count;
    }

    public ActionList getPayload() {
        return payload;
    }
}
