/*
 * Expression node with code 186 and no children; accept dispatches to the visitor's overload for
 * it.
 */
package com.talvara;

public class StopAction extends Expression {

    public StopAction() {
        super(186);
    }

    protected int maxChildren() {
        return 0;
    }

    public Object accept(NodeVisitor nv, Object arg) {
        return nv.visit(this, arg);
    }
}
