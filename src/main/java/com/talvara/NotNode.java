/*
 * One-child operation node that reports the shared NOT operator type, a non-void result and side
 * effects, and hands itself to the visitor's matching overload.
 */
package com.talvara;

public class NotNode extends Operation implements Typed {

	private static OperatorType type = Types.NOT;
	
	public NotNode(Node arg0) {
		super(244, new Node[] {arg0});
	}

	public OperatorType getType() {
		return type;
	}

	public boolean isVoid() {
		return false;
	}

	public boolean hasSideEffects() {
		return true;
	}

	protected int maxChildren() {
		return 1;
	}
	
	public Object accept(NodeVisitor visitor, Object param) {
		return visitor.visit(this, param);
	}

}
