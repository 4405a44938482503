package com.talvara;

/**
 * Node with code 178 that accepts no children: play().
 */
public class PlayAction extends Expression {

    public PlayAction() {
        super(178);
    }

    protected int maxChildren() {
        return 0;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
