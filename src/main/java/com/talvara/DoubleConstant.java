/*
 * Leaf operation carrying a single double constant; it takes no children, reports no side effects,
 * and getNumber boxes the value for NumberSupplier callers.
 */
package com.talvara;

public class DoubleConstant extends Operation implements NumberSupplier {
    protected double value;

    public DoubleConstant(double value) {
        super(215);
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public Number getNumber() {
        return new Double(value);
    }

    public boolean isVoid() {
        return true;
    }
    
    public boolean hasSideEffects() {
        return false;
    }

    protected int maxChildren() {
        return 0;
    }

    /**
     * Compares values with ==, so NaN never equals itself while 0.0 and -0.0 compare equal.
     */
    public boolean equals(Object o) {
        if (o instanceof DoubleConstant) {
            if (((DoubleConstant) o).value == value)
                return true;
            else
                return false;
        } else
            return false;
    }
    
    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
}
