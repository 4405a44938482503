package com.talvara;

/**
 * A pair expression of two operands, built with operator code 227.
 */
public class GreaterEqualNode extends BinaryOp implements Typed {

    private static OperatorType type = Types.GREATER_EQUAL;

    public GreaterEqualNode(Node first, Node third) {
        // Passes operator code 227 to BinaryOp for both operands.
        super(227, first, third);
    }

    public OperatorType getType() {
        return type;
    }

    /**
     * Always reports side effects, whatever its operands are.
     */
    public boolean hasSideEffects() {
        return true;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }

}
