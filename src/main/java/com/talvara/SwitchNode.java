package com.talvara;

/**
 * Node with code 290: a switch statement. Child 0 is the subject and child 1 the CaseBlock.
 */
public class SwitchNode extends Expression {

    public SwitchNode(Node subject, CaseBlock cases) {
        super(290, new Node[] {subject, cases});
    }

    public Node getSubject() {
        return getChild(0);
    }

    public CaseBlock getCaseBlock() {
        return (CaseBlock) getChild(1);
    }

    protected int maxChildren() {
        return 2;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
