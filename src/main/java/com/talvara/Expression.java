package com.talvara;

public abstract class Expression extends Node {

	/**
	* Constructor.
	*
	* @param opcode the operation code
	*/	
	public Expression (int opcode) {
		super (opcode);
	}

	/**
	* Constructor.
	*
	* @param opcode the operation code
	* @param children the expression's child nodes
	*/
	public Expression (int opcode, Node [] children) {
		super (opcode, children);
	}

	/**
	 * Expressions default to yielding a value with no side effects; subclasses such as
	 * UnaryExpression override this.
	 */
	public boolean isVoid () {
		return false;
	}

	public boolean hasSideEffects () {
		return false;
	}
}
