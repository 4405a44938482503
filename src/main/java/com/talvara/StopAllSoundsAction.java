/*
 * Childless expression: it passes 187 to the Expression constructor, allows no children, and
 * accept hands it to the visitor's matching visit.
 */
package com.talvara;

/**
 * An expression that takes no arguments
 */
public class StopAllSoundsAction extends Expression
{
    public StopAllSoundsAction()
    {
        super(187);
    }

    protected int maxChildren()
    {
        return 0;
    }

    public Object accept(NodeVisitor nodevisitor, Object obj)
    {
        return nodevisitor.visit(this, obj);
    }
}
