package com.talvara;

/**
 * Node with code 182: assigns a value to a member of an object, object[member] = value.
 */
public class SetMemberNode extends Expression {

    public SetMemberNode(Node object, Node member, Node value) {
        super(182, new Node[] {object, member, value});
    }

    public Node getTarget() {
        return getChild(0);
    }

    public Node getMember() {
        return getChild(1);
    }

    public Node getAssignedValue() {
        return getChild(2);
    }

    protected int maxChildren() {
        return 3;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
