/*
 * A three-operand expression node under code 237 that keeps its operands as children 0 to 2 in
 * constructor order, reports a value with no side effects, and dispatches to NodeVisitor.
 */
package com.talvara;

/** An operation with three operands
 *
 */
public class MbSubstringNode extends Operation {

	public MbSubstringNode(Node condition, Node trueValue, Node falseValue) {
		super(237, new Node[]{condition, trueValue, falseValue});
	}

	public Node getFirstOperand() {
		return getChild(0);
	}

	public Node getSecondOperand() {
		return getChild(1);
	}

	
	public Node getThirdOperand() {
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
