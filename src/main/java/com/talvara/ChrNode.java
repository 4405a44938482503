/*
 * A one-operand expression node under operation code 193 that reports a value with no side effects
 * and dispatches to NodeVisitor.
 */
package com.talvara;

/** Represents an expression type that takes a single argument
 *
 */
public class ChrNode extends Operation {

    public ChrNode( Node input) {
        super(193, new Node[] {input} );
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
