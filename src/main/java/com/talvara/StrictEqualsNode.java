package com.talvara;

public class StrictEqualsNode extends EqualsNode implements Typed {

    private static Sized type = Types.RESERVED;

    public StrictEqualsNode(Node a, Node b) {
        super(a, b);
        // Replaces whatever opcode the EqualsNode constructor set with 254.
        setOpcode(254);
    }
    public Sized getType() {
        return type;
    }
    public Object accept(NodeVisitor nv, Object arg) {
        return nv.visit(this, arg);
    }
}
