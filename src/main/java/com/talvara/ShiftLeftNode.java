package com.talvara;

public class ShiftLeftNode extends BinaryOp implements Typed {

	/**
	 * One type instance from Types is shared by all ShiftLeftNode objects.
	 */
	private static Sized type = Types.SUB_TYPE;
	
	public ShiftLeftNode(Node arg0, Node arg1) {
		super(250, arg0, arg1);
	}

	public Sized getType() {
		return type;
	}

	public boolean hasSideEffects() {
		return true;
	}
	
	public Object accept(NodeVisitor visitor, Object param) {
		return visitor.visit(this, param);
	}

}
