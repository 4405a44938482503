package com.talvara;

/**
 * Node code 241 with exactly three children: object, method, arguments, at indexes 0, 1 and 2. It
 * reports no side effects, whatever its children are.
 */
public class NewMethodNode extends Operation {

    public NewMethodNode(Node condition, Node thenNode, Node elseNode) {
        super(241, new Node[]{condition, thenNode, elseNode});
    }

    public Node getFirstChild() {
        return getChild(0);
    }

    public Node getSecondChild() {
        return getChild(1);
    }

    public Node getThirdChild() {
        return getChild(2);
    }

    public boolean isVoid() {
        return false;
    }

    public boolean hasSideEffects() {
        return false;
    }

    protected int maxChildren() {
        return 3;
    }

    public Object accept(NodeVisitor nv, Object arg) {
        return nv.visit(this, arg);
    }

}
