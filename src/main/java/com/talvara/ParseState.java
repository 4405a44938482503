/*
 * Mutable parser state: a lookahead buffer, a label, bounds that all start at 1, and a nesting
 * depth.
 */
package com.talvara;

public class ParseState {
    protected int minX = 1;
    protected int minY = 1;
    protected int maxX = 1;
    protected int maxY = 1;
    protected LookaheadBuffer pool;
    protected String label;
    public int depth = 0;
    public ParseState( LookaheadBuffer pool) {
        this.pool = pool;
    }
}
