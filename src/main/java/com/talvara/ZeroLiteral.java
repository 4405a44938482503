/*
 * Integer literal built with the fixed arguments 216 and 0, with its own visitor overload.
 */
package com.talvara;

public class ZeroLiteral extends IntegerLiteral {
    public ZeroLiteral() {
        super(216, 0);
    }

    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
}
