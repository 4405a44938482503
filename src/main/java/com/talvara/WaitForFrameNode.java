/*
 * Block statement carrying a fixed integer value and an action block, with a new PlaceholderNode
 * passed to the superclass beside the action.
 */
package com.talvara;

public class WaitForFrameNode extends BlockStatement {
    protected int value = 0;

    public WaitForFrameNode(int value) {
        this(value, new ActionBlock());
    }

    public WaitForFrameNode(int value, ActionBlock action) {
        super(277, new PlaceholderNode(), action);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public Object accept(NodeVisitor v, Object state) {
        return v.visit(this, state);
    }

}
