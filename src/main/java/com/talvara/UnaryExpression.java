package com.talvara;

public abstract class UnaryExpression extends Operation {

	protected boolean enabled = true;
	/**
	 * Records whether setPostfix was ever called, so the default true can be told apart from an
	 * explicitly set true.
	 */
	protected boolean dirty = false;

	/**
	* Constructor.
	*
	* @param opcode the operation code
	* @param child a child node
	*/
	public UnaryExpression (int opcode, Node child) {
		super (opcode, new Node [] {child});
	}
	
	/**
	* Sets whether the operator follows its operand (x++) and marks it as explicitly set.
	*/
	public void setPostfix (boolean state) {
		enabled = state;
		dirty = true;
	}

	/**
	* Returns true if prefix or postfix has been set explicitly.
	*/
	public boolean isDirty () {
		return dirty;
	}
	
	/**
	* Returns true for the postfix form, x++.
	*/
	public boolean isPostfix () {
		return enabled;
	}
	
	/**
	* Compares two expressions of the same class for equality.
	*/
	public boolean equals (Object obj) {
		// Exact class comparison, so an instance never equals one of a subclass; the dirty flag
		// also takes part.
		if (obj != null && obj.getClass () == this.getClass ()) {
			UnaryExpression assignment = (UnaryExpression) obj;
			
			return super.equals (assignment) 
					&& dirty == assignment.dirty
					&& enabled == assignment.enabled;
		} else {
			return false;
		}
	}
	
	protected final int maxChildren () {
		return 1;
	}
	
	public final boolean isVoid () {
		return false;
	}
	
	public boolean hasSideEffects () {
		return true;
	}
}
