/*
 * Expression node wrapping exactly one child, built with type code 189 and dispatched to its
 * visitor.
 */
package com.talvara;

public class TraceAction extends Expression {

    public TraceAction(Node child) {
        super(189,new Node[]{child});
    }

    protected int maxChildren() {
        return 1;
    }

    public Object accept(NodeVisitor visitor,Object arg) {
        return visitor.visit(this,arg);
    }
}
