/*
 * Expression node with code 181 holding one child; accept dispatches to the visitor's matching
 * visit overload.
 */
package com.talvara;

public class ReturnNode extends Expression {


	/**
	 * Code 181 with a single child.
	 */
	public ReturnNode(Node first) {
		super(181, new Node[]{first});
	}

	protected int maxChildren() {
		return 1;
	}

	public Object accept(NodeVisitor visitor, Object param) {
       return visitor.visit(this, param);
	}

}
