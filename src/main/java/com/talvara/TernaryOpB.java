package com.talvara;

/** An operation with three operands
 *
 */
public class TernaryOpB extends Operation {

	/**
	 * Same layout as TernaryOp under code 265: condition, trueValue and falseValue as children 0
	 * to 2.
	 */
	public TernaryOpB(Expr condition, Expr trueValue, Expr falseValue) {
		super(265, new Expr[]{condition, trueValue, falseValue});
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
