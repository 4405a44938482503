/*
 * Two-child expression: the constructor passes 162 and both children up, the getters read children
 * 0 and 1, and accept hands it to the visitor's matching visit.
 */
package com.talvara;

/*
 * an expression with two child nodes
 */
public class DoWhileNode extends Expression
{
    public DoWhileNode(Node first, Node second)
    {
        super(162, new Node[] { first, second });
    }

    public Node getFirst()
    {
       return getChild(0);
    }

    public Node getSecond()
    {
       return getChild(1);
    }

    protected int maxChildren()
    {
       return 2;
    }

    public Object accept(NodeVisitor nodevisitor, Object obj)
    {
       return nodevisitor.visit(this, obj);
    }
}
