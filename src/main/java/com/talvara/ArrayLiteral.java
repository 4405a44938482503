/*
 * Expression node for an array literal: the constructor stores one expression list as its only
 * child, it yields a value with no side effects, and its child count has no upper limit.
 */
package com.talvara;

public class ArrayLiteral extends Operation {
    
    public ArrayLiteral(ExpressionList operand) {
        super(230, new Node[] {operand});
    }
    
    public Node getOperand() {
        return getChild(0);
    }
    
    public boolean isVoid() {
        return false;
    }
    
    public boolean hasSideEffects() {
        return false;
    }
    
    protected int maxChildren() {
        return Integer.MAX_VALUE;
    }
    
    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
    
}
