package com.talvara;

/**
 * Node with code 282: declares that the first class extends the second, written as
 * first.prototype = new second().
 */
public class ExtendsNode extends Expression {

    public ExtendsNode(Node subClass, Node superClass) {
        super(282, new Node[] {subClass, superClass});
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
