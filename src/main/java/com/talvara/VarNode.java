/*
 * Expression node holding a single operand child, limited to one child, and dispatched to node
 * visitors.
 */
package com.talvara;

public class VarNode extends Expression {

    public VarNode(Node operand) {
        super(160, new Node[] {operand});
    }

    protected int maxChildren() {
        return 1;
    }

    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }

}
