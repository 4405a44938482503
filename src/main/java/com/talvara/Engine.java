/*
 * Holds a shared NullAstNode, plus a counter, a parse state and a level starting at zero for each
 * instance.
 */
package com.talvara;

public class Engine {
    public static NullAstNode nullNode = new NullAstNode();

    protected Counter counter;
    protected ParseState parseState = new ParseState(null);
    protected int level = 0;

    public Engine() {
        counter = new Counter();
    }
    
}
