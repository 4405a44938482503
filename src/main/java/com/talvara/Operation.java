package com.talvara;

public abstract class Operation extends Node implements Marker {
	
	public Operation(int opcode) {
		super(opcode);
	}

	/**
	 * Subclasses pass their operands here and cap the count with maxChildren.
	 */
	public Operation(int opcode, Node[] args) {
		super(opcode, args);
	}

}
