package com.talvara;

/**
 * Node that represents void applied to a child Node
 */
public class VoidNode extends Operation {

    public VoidNode (Node node) {
        // Always built with exactly one child, which matches maxChildren returning 1.
        super(270, new Node[] {node});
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

    public Object accept(NodeVisitor v, Object p) {
        return v.visit(this, p);
    }

}
