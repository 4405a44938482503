package com.talvara;

public class StringGreaterThanNode extends BinaryOp implements Typed {

    private static Sized style = Types.COMPARISON_STYLE;

    /**
     * Code 259; null operands become EmptyExpression through BinaryOp.
     */
    public StringGreaterThanNode(Node left, Node right) {
        super(259, left, right);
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
