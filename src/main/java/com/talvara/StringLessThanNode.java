package com.talvara;

public class StringLessThanNode extends BinaryOp implements Typed {

	/**
	 * One type instance from Types is shared by every StringLessThanNode.
	 */
	private static OperatorType type = Types.STRING_LESS;
	
	public StringLessThanNode(Node arg0, Node arg1) {
		super(262, arg0, arg1);
	}

	public OperatorType getType() {
		return type;
	}

	public boolean hasSideEffects() {
		return true;
	}

	public Object accept(NodeVisitor visitor, Object param) {
		return visitor.visit(this, param);
	}

}
