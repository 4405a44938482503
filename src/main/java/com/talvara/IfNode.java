package com.talvara;

public class IfNode extends Expression {

    /**
     * A null branch becomes an ActionBlock, so children 1 and 2 are never null; condition is stored
     * as given.
     */
    public IfNode(Node condition, Node if_branch, Node else_branch) {
        super(120, new Node[]{condition,
                if_branch != null ? if_branch : new ActionBlock(),
                else_branch != null ? else_branch : new ActionBlock()});
    }

    public Node getCondition() {
        return getChild(0);
    }

    public Node getThenBranch() {
        return getChild(1);
    }

    public Node getElseBranch() {
        return getChild(2);
    }

    protected int maxChildren() {
        return 3;
    }

    public Object accept(NodeVisitor v, Object state) {
        return v.visit(this, state);
    }
}
