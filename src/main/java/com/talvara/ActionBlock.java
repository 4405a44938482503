/*
 * Expression node with no child limit, built empty or from a node array, that double-dispatches to
 * its visitor.
 */
package com.talvara;

public class ActionBlock extends Expression {

    public ActionBlock() {
        super(157);
    }

    public ActionBlock(Node[] val) {
        super(157, val);
    }

    public int maxChildren() {
        return Integer.MAX_VALUE;
    }

    public Object accept(NodeVisitor v, Object state) {
        return v.visit(this, state);
    }
}
