package com.talvara;

/** represents a binary expression
 *
 */
public abstract class BinaryOp extends Operation {

	/**
	 * A null operand is replaced with an EmptyNode placeholder at its position.
	 */
	public BinaryOp(int type, Expr left, Expr right) {
		super(type, new Expr[]{left, right});
		if(left == null) {
			setChild(new EmptyNode(), 0);
		}
		if(right == null) {
			setChild(new EmptyNode(), 1);
		}
	}

	public final int maxChildren() {
		return 2;
	}

	public final boolean isVoid() {
		return false;
	}

	public Expr getFirstOperand() {
		return getChild(0);
	}

	public Expr getSecondOperand() {
		return getChild(1);
	}


    public Object accept(NodeVisitor visitor, Object param) {
        return visitor.visit(this, param);
    }

    /**
     * Replaces the right operand; null keeps the current one.
     */
    public void setSource(Expr source) {
        if(source != null) {
            this.setChild(source, 1);
        }
    }

}
