package com.talvara;

/**
 * Node code 198 with fixed type Types.BIT_XOR; always reports side effects.
 */
public class BitXorNode extends BinaryOp implements Typed {

    private static OperatorType type = Types.BIT_XOR;

    public BitXorNode(Node left, Node right) {
        super(198, left, right);
    }

    public OperatorType getType() {
        return type;
    }

    public boolean hasSideEffects() {
        return true;
    }

    public Object accept(NodeVisitor nv, Object arg) {
        return nv.visit(this, arg);
    }
}
