/*
 * Expression node with exactly two children, read back as left (child 0) and right (child 1).
 */
package com.talvara;

public class WhileNode extends Expression {

    public WhileNode(Node l, Node r) {
        super(119, new Node[] {l, r} );
    }

    public Node getLeft() { return getChild(0); }
    public Node getRight() { return getChild(1); }

    protected int maxChildren() { return 2; }

    public Object accept(NodeVisitor transformer, Object p) {
        return transformer.visit(this, p);
    }

}
