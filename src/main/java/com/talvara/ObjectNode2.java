package com.talvara;

/**
 * getSecondOperand casts child 1 to VarArgNode. The no-argument form supplies a new one.
 */
public class ObjectNode2 extends StackNode {
    
    public ObjectNode2() {
        this(new VarArgNode());
    }
    
    public ObjectNode2(VarArgNode varArguments) {
        super(287, new EmptyTag(), varArguments);
    }

    public VarArgNode getSecondOperand() {
        return (VarArgNode)getChild(1);
    }
    
    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
    
}
