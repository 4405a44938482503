/*
 * A one-argument operation node, not void and without side effects, dispatched to a NodeVisitor by
 * accept.
 */
package com.talvara;

public class MbChrNode extends Operation {

    public MbChrNode(Node arg) {
        super(194, new Node[]{arg});
    }

    public boolean isVoid() {
        return false;
    }

    public boolean hasSideEffects() {
        return false;
    }

    protected int maxChildren() {
        return 1;
    }

    public Object accept(NodeVisitor v, Object state) {
        return v.visit(this, state);
    }
}
