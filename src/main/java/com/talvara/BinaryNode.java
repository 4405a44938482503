package com.talvara;

public class BinaryNode extends ExprNode {

    public BinaryNode(Expr l, Expr r) {
        super(119, new Expr[] {l, r} );
    }

    /**
     * Children are stored in order: index 0 is the left operand, index 1 the right.
     */
    public Expr getLeft() { return getChild(0); }
    public Expr getRight() { return getChild(1); }

    protected int maxChildren() { return 2; }

    public Object accept(NodeVisitor transformer, Object p) {
        return transformer.visit(this, p);
    }

}
