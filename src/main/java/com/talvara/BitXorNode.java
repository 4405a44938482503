package com.talvara;

/**
 * Node code 198 with fixed type Types.IF_NULL; always reports side effects.
 */
public class BitXorNode extends BinaryOp implements Typed {

    private static Sized type = Types.IF_NULL;

    public BitXorNode(Node left, Node right) {
        super(198, left, right);
    }

    public Sized getType() {
        return type;
    }

    public boolean hasSideEffects() {
        return true;
    }

    public Object accept(NodeVisitor nv, Object arg) {
        return nv.visit(this, arg);
    }
}
