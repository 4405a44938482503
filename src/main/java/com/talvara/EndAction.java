/*
 * Expression node with no children, built with type code 164 and dispatched to the visitor's
 * matching visit overload.
 */
package com.talvara;

public class EndAction extends Expression {

    public EndAction() {
        super(164);
    }

    protected int maxChildren() {
        return 0;
    }

    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this,arg);
    }
}
