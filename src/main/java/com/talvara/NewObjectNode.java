/*
 * Operation with exactly two operands, read back by position as first and second; it yields a
 * value, reports no side effects and has its own visitor overload.
 */
package com.talvara;

public class NewObjectNode extends Operation {
    public NewObjectNode(Node lhs, Node rhs) {
        super(242, new Node[] {lhs, rhs});
    }
    
    public Node getFirstOperand() { return getChild(0); }
    
    public Node getSecondOperand() { return getChild(1); }

    public boolean isVoid() { return false; }
    
    public boolean hasSideEffects() { return false; }

    protected int maxChildren() { return 2; }
    
    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }

}
