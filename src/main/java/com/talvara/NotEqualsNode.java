package com.talvara;

public class NotEqualsNode extends BinaryOp implements Typed {

    private static Sized style = Types.BINARY_OP_STYLE;

    public NotEqualsNode(Node left, Node right) {
        // Code 243; null operands become EmptyExpression through BinaryOp.
        super(243, left, right);
    }

    public Sized getType() {
        return style;
    }

    public boolean hasSideEffects() {
        return true;
    }

    public Object accept(NodeVisitor visitor, Object param) {
        return visitor.visit(this, param);
    }

}
