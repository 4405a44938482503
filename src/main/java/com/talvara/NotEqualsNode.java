/*
 * Binary not-equals node whose operator type is Types.NOT_EQUALS, held in one static field for
 * every instance.
 */
package com.talvara;

public class NotEqualsNode extends BinaryOp implements Typed {

    private static OperatorType style = Types.NOT_EQUALS;

    public NotEqualsNode(Node left, Node right) {
        // Code 243; null operands become EmptyExpression through BinaryOp.
        super(243, left, right);
    }

    public OperatorType getType() {
        return style;
    }

    /**
     * Reported as having side effects whatever its two operands are.
     */
    public boolean hasSideEffects() {
        return true;
    }

    public Object accept(NodeVisitor visitor, Object param) {
        return visitor.visit(this, param);
    }

}
