package com.talvara;

/**
 * Node with code 292: one clause of a switch. Child 0 is the case value, an empty node of code 168
 * for the default clause, and child 1 the block of statements.
 */
public class CaseClause extends Expression {

    public CaseClause(Node value, Node body) {
        super(292, new Node[] {value, body});
    }

    public Node getValue() {
        return getChild(0);
    }

    public Node getBody() {
        return getChild(1);
    }

    public boolean isDefault() {
        return getValue().getOpcode() == 168;
    }

    protected int maxChildren() {
        return 2;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
