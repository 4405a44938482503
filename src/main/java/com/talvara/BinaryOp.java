package com.talvara;

/** represents a binary expression
 *
 */
public abstract class BinaryOp extends Operation {

	/**
	 * A null operand is replaced with an EmptyExpression placeholder at its position.
	 */
	public BinaryOp(int type, Node left, Node right) {
		super(type, new Node[]{left, right});
		if(left == null) {
			setChild(new EmptyExpression(), 0);
		}
		if(right == null) {
			setChild(new EmptyExpression(), 1);
		}
	}

	public final int maxChildren() {
		return 2;
	}

	public final boolean isVoid() {
		return false;
	}

	public Node getFirst() {
		return getChild(0);
	}

	public Node getSecond() {
		return getChild(1);
	}


    public Object accept(NodeVisitor visitor, Object param) {
        return visitor.visit(this, param);
    }

    /**
     * Replaces the right operand; null keeps the current one.
     */
    public void setSource(Node source) {
        if(source != null) {
            this.setChild(source, 1);
        }
    }

}
