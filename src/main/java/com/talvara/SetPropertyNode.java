package com.talvara;

/**
 * A binary operation consists of an operation mode and two 
 * operand expressions.
 */
 
public class SetPropertyNode extends Expression {

	//The operation mode
 	protected int mode;
	
	/**
	* Constructor.
	*
	* @param left the left operand
	* @param mode the mode of the operation
	* @param right the right operand
	*/
	public SetPropertyNode (Node left, int mode, Node right) {
		// Operand order is fixed here: child 0 is the left operand and child 1 the right, as
		// getLeft and getRight read them.
		super (183, new Node [] {left, right});
		
		this.mode = mode;
	}

	/**
	* Returns the left operand.
	*/
	public Node getLeft () {
		return getChild (0);
	}

	/**
	* Returns the right operand.
	*/	
	public Node getRight () {
		return getChild (1);
	}

	/**
	* Returns the operator mode.
	*/
	public int getMode () {
		return mode;
	}
	
	/**
	* Compares two nodes for equality.
	*/
	public boolean equals (Object obj) {
		if (obj instanceof SetPropertyNode) {
			SetPropertyNode binop = (SetPropertyNode) obj;
			
			// Equal operands are not enough; the modes must also match.
			return super.equals (binop) && mode == binop.mode;
		} else {
			return false;
		}
	}
	
	protected int maxChildren () {
		return 2;
	}
	
	/**
	* Visits this node using <code>visitor</code>.
	*/
	public Object accept (NodeVisitor visitor, Object arg) {
		return visitor.visit (this, arg);
	}
}
