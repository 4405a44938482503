/*
 * Binary operator node that reports the shared INSTANCEOF operator type, declares side effects and
 * hands itself to visitors by double dispatch.
 */
package com.talvara;

public class InstanceOfNode extends BinaryOp implements Typed {

    private static OperatorType type = Types.INSTANCEOF;

    public InstanceOfNode(Node input, Node output) {
        super(232, input, output);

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
