/*
 * A one-operand expression node under operation code 203 that reports a value with no side effects
 * and dispatches to NodeVisitor.
 */
package com.talvara;

/** Represents an expression that takes a single argument
 *
 */
public class OrdNode extends Operation {

    public OrdNode( Node input) {
        super(203, new Node[] {input} );
    }

    public boolean isVoid() {
        return false;
    }

    public boolean hasSideEffects() {
        return false;
    }

    /**
     * Allows only the single input.
     */
    protected int maxChildren() {
        return 1;
    }
    
    public Object accept(NodeVisitor visitor, Object param) {
    	return visitor.visit(this, param);
    }


}
