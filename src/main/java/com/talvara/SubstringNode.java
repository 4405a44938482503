package com.talvara;

/** An operation with three operands
 *
 */
public class SubstringNode extends Operation {

	/**
	 * Same layout as MbSubstringNode under code 265: condition, trueValue and falseValue as children 0
	 * to 2.
	 */
	public SubstringNode(Node condition, Node trueValue, Node falseValue) {
		super(265, new Node[]{condition, trueValue, falseValue});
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
