/*
 * Binary node pairing two operands through BinaryOp; getType gives one static OperatorType held
 * for all instances, and side effects are always reported.
 */
package com.talvara;

public class StringGreaterThanNode extends BinaryOp implements Typed {

    private static OperatorType style = Types.STRING_GREATER;

    /**
     * Code 259; null operands become EmptyExpression through BinaryOp.
     */
    public StringGreaterThanNode(Node left, Node right) {
        super(259, left, right);
    }

    public OperatorType getType() {
        return style;
    }

    public boolean hasSideEffects() {
        return true;
    }

    /**
     * Returns whatever the visitor's overload yields.
     */
    public Object accept(NodeVisitor visitor, Object param) {
       return visitor.visit(this, param);
    }

}
