/*
 * Equality node that keeps EqualsNode's two-operand construction but reports opcode 254 and one
 * static operator type shared by all instances.
 */
package com.talvara;

public class StrictEqualsNode extends EqualsNode implements Typed {

    private static OperatorType type = Types.STRICT_EQUALS;

    public StrictEqualsNode(Node a, Node b) {
        super(a, b);
        // Replaces whatever opcode the EqualsNode constructor set with 254.
        setOpcode(254);
    }
    public OperatorType getType() {
        return type;
    }
    public Object accept(NodeVisitor nv, Object arg) {
        return nv.visit(this, arg);
    }
}
