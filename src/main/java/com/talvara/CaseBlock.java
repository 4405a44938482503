package com.talvara;

/**
 * Node with code 291: the case clauses of a switch, in source order, as its children.
 */
public class CaseBlock extends Expression {

    public CaseBlock() {
        super(291);
    }

    protected int maxChildren() {
        return Integer.MAX_VALUE;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
