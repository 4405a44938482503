package com.talvara;

/**
 * An expression node that holds exactly one child, passed to the superclass.
 */
public class UnaryNode4 extends Expression {

    public UnaryNode4(Node child) {
        super(189,new Node[]{child});
    }

    protected int maxChildren() {
        return 1;
    }

    public Object accept(NodeVisitor visitor,Object arg) {
        return visitor.visit(this,arg);
    }
}
