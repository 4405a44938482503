package com.talvara;

/**
 * Node with code 286: declares the interfaces a class implements. Child 0 is the class, child 1
 * the list of interfaces.
 */
public class ImplementsNode extends Expression {

    public ImplementsNode(Node symbol, Node interfaces) {
        super(286, new Node[] {symbol, interfaces});
    }

    public Node getFirst() {
        return getChild(0);
    }

    public Node getSecond() {
        return getChild(1);
    }

    protected int maxChildren() {
        return 2;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
