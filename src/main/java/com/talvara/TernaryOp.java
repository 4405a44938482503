package com.talvara;

/** An operation with three operands
 *
 */
public class TernaryOp extends Operation {

	/**
	 * Children are stored in order condition, trueValue, falseValue and read back by the first,
	 * second and third operand getters.
	 */
	public TernaryOp(Expr condition, Expr trueValue, Expr falseValue) {
		super(237, new Expr[]{condition, trueValue, falseValue});
	}

	public Expr getFirstOperand() {
		return getChild(0);
	}

	public Expr getSecondOperand() {
		return getChild(1);
	}

	
	public Expr getThirdOperand() {
		return getChild(2);
	}

	public boolean isVoid() {
		return false;
	}

	public boolean hasSideEffects() {
		return false;
	}
	
	protected int maxChildren() {
		return 3;
	}

    
	public Object accept(NodeVisitor visitor, Object param) {
		return visitor.visit(this, param);
	}

}
