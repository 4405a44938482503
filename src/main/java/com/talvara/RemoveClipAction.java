/*
 * Expression node limited to one child, the source given at construction, that double-dispatches
 * to its visitor.
 */
package com.talvara;

public class RemoveClipAction extends Expression {

    public RemoveClipAction(Node source) {
        super(180, new Node[] {source});
    }

    protected int maxChildren() {
        return 1;
    }

    public Object accept(NodeVisitor v, Object state) {
        return v.visit(this, state);
    }
}
