/*
 * Block statement of kind 278. Child 0 is the given name node and child 1 the action block.
 * getFirstOperand returns child 0, the name node.
 */
package com.talvara;

public class WaitForFrame2Node extends BlockStatement {

    /**
     * Uses an empty ActionBlock when no parameters are given.
     */
    public WaitForFrame2Node(Node name) {
        this(name, new ActionBlock());
    }

    public WaitForFrame2Node(Node name, ActionBlock params) {
        super(278, name, params);
    }

    public Node getFirstOperand() {
        return getChild(0);
    }

    public Object accept(NodeVisitor visitor, Object param) {
        return visitor.visit(this, param);
    }

}
