package com.talvara;

/**
 * A StopDragAction consists of an operator with no operands
 *
 */
 
public class StopDragAction extends Expression {
	
	/**
	* Constructor.
	*/
	public StopDragAction () {
		super (165);
	}
	
	/**
	 * Holds no operands, unlike SetPropertyNode, which allows two.
	 */
	protected int maxChildren () {
		return 0;
	}
	
	/**
	* Visits this node using <code>visitor</code>.
	*/
	public Object accept (NodeVisitor visitor, Object arg) {
		return visitor.visit (this, arg);
	}
}
