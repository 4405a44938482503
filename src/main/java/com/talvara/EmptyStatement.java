/*
 * Builds an Expression with code 168 and no children, and dispatches visitors to this type.
 */
package com.talvara;

public class EmptyStatement extends Expression {
    public EmptyStatement() {
        super(168);
    }
    
    protected int maxChildren() {
        return 0;
    }
    
    public Object accept(final NodeVisitor nodeVisitor, final Object arg) {
        return nodeVisitor.visit(this, arg);
    }
}
