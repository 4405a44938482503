package com.talvara;

public class DivideNode extends BinaryOp implements Typed {

	private static OperatorType type = Types.MULTIPLY;
	
	public DivideNode(Node arg0, Node arg1) {
		super(240, arg0, arg1);
	}

	public OperatorType getType() {
		return type;
	}

	public boolean hasSideEffects() {
		// Declared without side effects, unlike MinusNode and ConcatNode.
		return false;
	}
	
	public Object accept(NodeVisitor visitor, Object param) {
		return visitor.visit(this, param);
	}
	
}
