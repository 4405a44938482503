package com.talvara;

public class UnaryOpC extends ExprNode {


	/**
	 * Code 181 with a single child.
	 */
	public UnaryOpC(Expr first) {
		super(181, new Expr[]{first});
	}

	protected int maxChildren() {
		return 1;
	}

	public Object accept(NodeVisitor visitor, Object param) {
       return visitor.visit(this, param);
	}

}
