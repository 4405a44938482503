package com.talvara;

/**
 * Node with code 212: delete of the variable named by its single child.
 */
public class DeleteNode extends Operation {

    public DeleteNode(Node name) {
        super(212, new Node[] {name});
    }

    public boolean isVoid() {
        return false;
    }

    public boolean hasSideEffects() {
        return true;
    }

    protected int maxChildren() {
        return 1;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
