package com.talvara;

public class CompareNode2 extends BinaryOp implements Typed {

	/**
	 * One type instance from Types is shared by every CompareNode2.
	 */
	private static OperatorType type = Types.STRING_LESS;
	
	public CompareNode2(Node arg0, Node arg1) {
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
