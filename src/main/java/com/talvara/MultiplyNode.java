/*
 * Binary node with code 240 whose operator type is the shared Types.MULTIPLY value.
 */
package com.talvara;

public class MultiplyNode extends BinaryOp implements Typed {

	private static OperatorType type = Types.MULTIPLY;
	
	public MultiplyNode(Node arg0, Node arg1) {
		super(240, arg0, arg1);
	}

	public OperatorType getType() {
		return type;
	}

	public boolean hasSideEffects() {
		// Declared without side effects, unlike ShiftLeftNode and StringGreaterEqualNode.
		return false;
	}
	
	public Object accept(NodeVisitor visitor, Object param) {
		// Overload resolution on this static type picks the visitor's MultiplyNode handler.
		return visitor.visit(this, param);
	}
	
}
