/*
 * A leaf node with no children that holds one boolean, reports no side effects and is dispatched
 * to a NodeVisitor through accept.
 */
package com.talvara;

public class BooleanConstant extends Operation {

    protected boolean value;

    public BooleanConstant(boolean value) {
        super(199);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public boolean hasSideEffects() {
        return false;
    }

    public boolean isVoid() {
        return true;
    }

    protected int maxChildren() {
        return 0;
    }

    /**
     * Equal only to another BooleanConstant holding the same value.
     */
    public boolean equals(Object o) {
        if (o instanceof BooleanConstant) {
            if (((BooleanConstant)o).value == this.value)
                return true;
            return false;
        }
        return false;
    }

    public Object accept(NodeVisitor v, Object state) {
        return v.visit(this, state);
    }
}
