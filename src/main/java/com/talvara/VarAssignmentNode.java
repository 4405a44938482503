/*
 * A two-child expression under code 161 that keeps its children in constructor order and
 * dispatches to NodeVisitor.
 */
package com.talvara;

public class VarAssignmentNode extends Expression {


	public VarAssignmentNode(Node first, Node second) {
		super(161, new Node[]{first, second});
	}

	protected int maxChildren() {
		return 2;
	}

	public Object accept(NodeVisitor visitor, Object param) {
	   return visitor.visit(this, param);
	}

}
