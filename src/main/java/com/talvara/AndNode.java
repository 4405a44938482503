package com.talvara;

/**
 * An abstract syntax tree node representing a boolean AND
 */
public class AndNode extends BinaryOp implements Typed {

    public AndNode(Node l, Node r) {
        super(197, l, r);
    }

    /**
     * Every AndNode reports the same static type, Types.BIT_OR.
     */
    public OperatorType getType() { return defaultType; }

    public boolean hasSideEffects() {
        // Always reports side effects, unlike NegationNode.
        return true;
    }

    public Object accept(NodeVisitor transformer, Object p) {
        return transformer.visit(this, p);
    }

    private static OperatorType defaultType = Types.BIT_OR;

}
