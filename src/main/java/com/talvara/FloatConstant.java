package com.talvara;

/**
 * Node that represents a floating point constant within an abstract syntax tree
 */
public class FloatConstant extends Operation implements NumberSupplier  {

    protected float value;

    public FloatConstant (float f) { super(221); value = f; }

    public float getValue() { return value; }

    /**
     * Returns a new Float box on every call.
     */
    public Number getNumber() { return new Float(value); }

    public boolean isVoid() { return true; }

    public boolean hasSideEffects() { return false; }

    /**
     * Compares with ==, so a NaN constant never equals itself and 0.0f equals -0.0f.
     */
    public boolean equals(Object o) {
    if (o instanceof FloatConstant) {
        FloatConstant oc = (FloatConstant)o;
        if (value == oc.value) return true;
        return false;
    } else
        return false;
    }

    /**
     * This method uses the Visitor design pattern and is for AST traversal
     */
    public Object accept (NodeVisitor transformer, Object p) {
    return transformer.visit (this, p);
    }

    protected int maxChildren() { return 0; }

}
