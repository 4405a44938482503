package com.talvara;

/**
 * Node with code 208: the logical or, first || second. The second operand is evaluated only when the first is false.
 */
public class LogicalOrNode extends BinaryOp implements Typed {
    private static OperatorType type = Types.LOGICAL_OR;

    public LogicalOrNode(Node first, Node second) {
        super(208, first, second);
    }

    public OperatorType getType() {
        return type;
    }

    public boolean hasSideEffects() {
        return false;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
