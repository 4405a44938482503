/*
 * Expression node with exactly one child, the tested node, plus a LabelReference target kept
 * outside the child list; visitors are dispatched to their IfJumpNode overload.
 */
package com.talvara;

public class IfJumpNode extends Expression {
    protected LabelReference operand;
    public IfJumpNode(Node op, LabelReference operand) {
        super(174, new Node []{op});
        this.operand = operand;
        
    }
    public LabelReference getOperand() {
        return operand;
    }
    public Node getArgument() {
        return getChild(0);
    }
    
    protected int maxChildren() {
        return 1;
    }
    /**
     * Two nodes are equal only when the base Expression comparison holds and their label
     * references are equal by the operand's own equals.
     */
    public boolean equals(Object o) {
        if (o instanceof IfJumpNode) {
            IfJumpNode that = (IfJumpNode)o;
            if (super.equals(that)) {
                if (operand.equals(that.operand)) {
                    return true;
                }
            }
        }
        return false;
    }
    public Object accept (NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
}
