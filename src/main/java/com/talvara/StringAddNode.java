package com.talvara;

/**
 * Binary node with one shared static type that always reports side effects.
 */
public class StringAddNode extends BinaryOp implements Typed {

    private static OperatorType type = Types.STRING_ADD;

    public StringAddNode(Node input, Node output) {
        super(205, input, output);

    }

    public OperatorType getType() {
        return type;
    }


    public boolean hasSideEffects() {
        return true;
    }

    public Object accept(NodeVisitor visitor, Object obj) {
        return visitor.visit(this, obj);
    }


}
