package com.talvara;

/**
 * getSecondOperand casts child 1 to ActionBlock. The no-argument form supplies a new one.
 */
public class TryBlock extends BlockStatement {
    
    public TryBlock() {
        this(new ActionBlock());
    }
    
    public TryBlock(ActionBlock varArguments) {
        super(287, new PlaceholderNode(), varArguments);
    }

    public ActionBlock getSecondOperand() {
        return (ActionBlock)getChild(1);
    }
    
    public Object accept(NodeVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }
    
}
