/*
 * Three-child expression node plus two mutable annotations, a flag and a count, that callers set
 * after construction and read back later.
 */
package com.talvara;

public class ForInNode extends Expression {
    protected boolean flag = false;
    protected int count = 0;

    public ForInNode(Node expression, Node update, Node action) {
        // Children go in as update, expression, action, so getFirst returns the update argument
        // and getSecond the expression.
        super(166, new Node[] {update, expression, action});
    }

    public Node getFirst() {
        return getChild(0);
    }

    public Node getSecond() {
        return getChild(1);
    }

    public Node getThird() {
        return getChild(2);
    }

    public void setFlag(boolean value) {
        flag = value;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean hasCount() {
        // Zero and negative counts both read as absent.
        if (count > 0)
            return true;
        else
            return false;
    }

    public void setCount(int value) {
        count = value;
    }

    public int getCount() {
        return count;
    }

    protected int maxChildren() {
        return 3;
    }

    public Object accept(NodeVisitor v, Object state) {
        return v.visit(this, state);
    }
}
