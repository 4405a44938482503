/*
 * Leaf operation node with a zero child limit, reporting neither void nor side effects, and
 * double-dispatching to its visitor.
 */
package com.talvara;

public class EmptyExpression extends Operation {

    public EmptyExpression() {
        super(168);
    }

    public boolean isVoid() {
        return false;
    }

    public boolean hasSideEffects() {
        return false;
    }

    protected int maxChildren() {
        return 0;
    }

    public Object accept(NodeVisitor v, Object state) {
        return v.visit(this, state);
    }
}
