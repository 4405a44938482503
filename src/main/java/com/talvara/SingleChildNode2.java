package com.talvara;

public abstract class SingleChildNode2 extends Node implements Marker {
	
	public SingleChildNode2(int opcode) {
		super(opcode);
	}

	/**
	 * Subclasses pass their operands here and cap the count with maxChildren.
	 */
	public SingleChildNode2(int opcode, Node[] args) {
		super(opcode, args);
	}

}
