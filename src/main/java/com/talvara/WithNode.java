package com.talvara;

/**
 * Node of type 279 whose left child is at index 0 and whose right child, an ActionBlock, is at index
 * 1.
 */
public class WithNode extends BlockStatement
{

    public Node getLeft()
    {
        return getChild(0);
    }

    /**
     * Supplies a new ActionBlock as the right child.
     */
    public WithNode(Node left)
    {
        this(left, new ActionBlock());
    }

    public Object accept(NodeVisitor v, Object data)
    {
        return v.visit(this, data);
    }

    public Node getRight()
    {
        return getChild(1);
    }

    public WithNode(Node left, ActionBlock right)
    {
        super(279, left, right);
    }
}
