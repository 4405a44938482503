package com.talvara;

/**
 * Node with code 231: an object literal. Its single child is the list of name/value pairs.
 */
public class ObjectLiteral extends Operation {

    public ObjectLiteral(Node properties) {
        super(231, new Node[] {properties});
    }

    public Node getProperties() {
        return getChild(0);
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

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
