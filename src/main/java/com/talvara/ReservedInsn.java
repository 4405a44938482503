package com.talvara;

public class ReservedInsn extends TwoOperandInsn implements Typed {

    private static OperatorType type = Types.STRICT_EQUALS;

    public ReservedInsn(Node a, Node b) {
        super(a, b);
        // Replaces whatever opcode the TwoOperandInsn constructor set with 254.
        setOpcode(254);
    }
    public OperatorType getType() {
        return type;
    }
    public Object accept(NodeVisitor nv, Object arg) {
        return nv.visit(this, arg);
    }
}
