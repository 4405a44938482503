/*
 * Wraps one child node in an Expression built with code 158, limits it to that child, and
 * dispatches visitors.
 */
package com.talvara;

public class CallFrameAction extends Expression {
    public CallFrameAction(final Node expr) {
        super(158, new Node[] { expr });
    }

    protected int maxChildren() {
        return 1;
    }

    public Object accept(final NodeVisitor nodeVisitor, final Object arg) {
        return nodeVisitor.visit(this, arg);
    }
}
