package com.talvara;

/**
 * Node with code 159: a for loop. Children are the initialiser (may be null), the condition, the
 * update and the body block, at indexes 0 to 3.
 */
public class ForStatement extends Expression {

    public ForStatement(Node init, Node condition, Node update, Node body) {
        super(159, new Node[] {init, condition, update, body});
    }

    public Node getInit() {
        return getChild(0);
    }

    public Node getCondition() {
        return getChild(1);
    }

    public Node getUpdate() {
        return getChild(2);
    }

    public Node getBody() {
        return getChild(3);
    }

    protected int maxChildren() {
        return 4;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
