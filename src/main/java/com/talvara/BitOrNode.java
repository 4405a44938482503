package com.talvara;

/**
 * An abstract syntax tree node representing a bitwise OR
 */
public class BitOrNode extends BinaryOp implements Typed {

    public BitOrNode(Node l, Node r) {
        super(197, l, r);
    }

    /**
     * Every BitOrNode reports the same static type, Types.BIT_OR.
     */
    public OperatorType getType() { return defaultType; }

    public boolean hasSideEffects() {
        // Always reports side effects, unlike VoidNode.
        return true;
    }

    public Object accept(NodeVisitor transformer, Object p) {
        return transformer.visit(this, p);
    }

    private static OperatorType defaultType = Types.BIT_OR;

}
