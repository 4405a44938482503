package com.talvara;

/**
 * A pair expression of two operands, built with operator code 227.
 */
public class GreaterEqualNode extends BinaryOp implements Typed {

    private static Sized type = Types.PAIR;

    public GreaterEqualNode(Node first, Node third) {
        // Passes operator code 227 to BinaryOp for both operands.
        super(227, first, third);
    }

    public Sized getType() {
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
