/*
 * Expression node with code 179 and no children; accept dispatches to the visitor's overload for
 * it.
 */
package com.talvara;

public class PrevFrameAction extends Expression {

    public PrevFrameAction() {
        super(179);
    }

    protected int maxChildren() {
        return 0;
    }

    public Object accept(NodeVisitor nv, Object arg) {
        return nv.visit(this, arg);
    }
}
