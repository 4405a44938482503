package com.talvara;

/**
 * Expression holding at most one operand child.
 */
public class SingleOperandNode extends Expression {

    public SingleOperandNode(Node operand) {
        super(160, new Node[] {operand});
    }

    protected int maxChildren() {
        return 1;
    }

    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }

}
