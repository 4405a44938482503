package com.talvara;

public class BinaryOpC extends ExprNode {


	/**
	 * Code 161 with two children, first then second.
	 */
	public BinaryOpC(Expr first, Expr second) {
		super(161, new Expr[]{first, second});
	}

	protected int maxChildren() {
		return 2;
	}

	public Object accept(NodeVisitor visitor, Object param) {
	   return visitor.visit(this, param);
	}

}
