/*
 * Binary operator node passing 255 and both operands up; it reports the shared STRICT_NOT_EQUALS
 * type, always reports side effects, and accept dispatches to the visitor.
 */
package com.talvara;

public class StrictNotEqualsNode extends BinaryOp implements Typed
{
    private static OperatorType defaultType = Types.STRICT_NOT_EQUALS;

    public StrictNotEqualsNode(Node first, Node second)
    {
        super(255, first, second);
    }

    public OperatorType getType()
    {
        return defaultType;
    }

    public boolean hasSideEffects()
    {
        return true;
    }

    public Object accept(NodeVisitor nodevisitor, Object o)
    {
        return nodevisitor.visit(this, o);
    }
}
