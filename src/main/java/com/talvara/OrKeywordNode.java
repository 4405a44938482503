package com.talvara;

/**
 * Node with code 246: the SWF 4 logical or of both operands.
 */
public class OrKeywordNode extends BinaryOp implements Typed {
    private static OperatorType type = Types.OR;

    public OrKeywordNode(Node first, Node second) {
        super(246, first, second);
    }

    public OperatorType getType() {
        return type;
    }

    public boolean hasSideEffects() {
        return true;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
