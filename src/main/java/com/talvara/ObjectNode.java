package com.talvara;

public class ObjectNode extends StackNode {

    /**
     * Uses an empty ActionBlock when no parameters are given.
     */
    public ObjectNode(Expr name) {
        this(name, new ActionBlock());
    }

    public ObjectNode(Expr name, ActionBlock params) {
        super(278, name, params);
    }

    public Expr getFirstOperand() {
        return getChild(0);
    }

    public Object accept(NodeVisitor visitor, Object param) {
        return visitor.visit(this, param);
    }

}
