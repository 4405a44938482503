package com.talvara;

/**
 * Node with code 249 that accepts no children: reads the register with the given index.
 */
public class RegisterNode extends Operation {
    private int index;

    public RegisterNode(int index) {
        super(249);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isVoid() {
        return false;
    }

    public boolean hasSideEffects() {
        return false;
    }

    protected int maxChildren() {
        return 0;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
