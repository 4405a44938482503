package com.talvara;

public class CallFrameAction extends ExprNode {
    public CallFrameAction(final Expr expr) {
        // Passes code 158 and exactly one child, matching maxChildren() below.
        super(158, new Expr[] { expr });
    }

    protected int maxChildren() {
        return 1;
    }

    public Object accept(final NodeVisitor nodeVisitor, final Object arg) {
        return nodeVisitor.visit(this, arg);
    }
}
