package com.talvara;

public class ShiftLeftNode extends BinaryOp implements Typed {

	/**
	 * One type instance from Types is shared by all ShiftLeftNode objects.
	 */
	private static OperatorType type = Types.SHIFT_LEFT;
	
	public ShiftLeftNode(Node arg0, Node arg1) {
		super(250, arg0, arg1);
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
