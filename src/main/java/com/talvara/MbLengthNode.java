package com.talvara;

public class MbLengthNode extends Operation {

	public MbLengthNode(Node arg0) {
		super(236, new Node[] {arg0});
	}

	public boolean isVoid() {
		return false;
	}

	/**
	 * Declared without side effects, like MultiplyNode; NotNode declares the opposite.
	 */
	public boolean hasSideEffects() {
		return false;
	}

	protected int maxChildren() {
		return 1;
	}
	
	public Object accept(NodeVisitor visitor, Object param) {
		return visitor.visit(this, param);
	}

}
