/*
 * Leaf operation node that reports itself as producing a value with no side effects, and passes
 * itself to the visitor overload for its own type.
 */
package com.talvara;

/**
 * Node with code 225 that accepts no children: getTimer().
 */
public class GetTimerFunction extends Operation {

    public GetTimerFunction() {
        super(225);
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

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
