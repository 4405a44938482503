package com.talvara;

public class StringGreaterEqualNode extends BinaryOp implements Typed {

	/**
	 * One type instance from Types is shared by every StringGreaterEqualNode.
	 */
	private static OperatorType type = Types.STRING_GREATER_EQUAL;
	
	public StringGreaterEqualNode(Node arg0, Node arg1) {
		super(258, arg0, arg1);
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
