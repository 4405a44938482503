/*
 * Groups a token buffer, a nesting depth starting at zero, and a label.
 */
package com.talvara;

public class ParserInputState {
    protected TokenBuffer stack;
    public int depth = 0;
    protected String label;

}
