/*
 * Operand node with a single child that yields a value and has no side effects, and that
 * dispatches itself to a node visitor.
 */
package com.talvara;

public class GetVariableNode extends Operation implements Operand {
    
    public GetVariableNode(Node operand) {
        super(226, new Node[] {operand});
    }
    
    public boolean isVoid() {
        return false;
    }
    
    public boolean hasSideEffects() {
        return false;
    }
    
    protected int maxChildren() {
        return 1;
    }
    
    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
    
}
