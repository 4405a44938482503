/*
 * Expression node with five children and a boolean flag; getFirst through getFifth read children 0
 * to 4 in constructor order, so the first child is left2 and the second is left.
 */
package com.talvara;

public class StartDragBoundsAction extends Expression {
	
	protected boolean flag;

	public StartDragBoundsAction(Node left2, boolean flag, Node left, Node top,
			Node right, Node bottom) {
		super(176, new Node[] {left2, left, top, right, bottom});
		this.flag = flag;
	}

	public Node getFirst() {
		return getChild(0);
	}

	public boolean getFlag() {
		return flag;
	}

	public Node getSecond() {
		return getChild(1);
	}

	public Node getThird() {
		return getChild(2);
	}

	public Node getFourth() {
		return getChild(3);
	}

	public Node getFifth() {
		return getChild(4);
	}

	public boolean equals(Object obj) {
		if (obj instanceof StartDragBoundsAction) {
			StartDragBoundsAction other = (StartDragBoundsAction)obj;
			// Adds the flag to whatever comparison the superclass equals makes.
			return super.equals(other) && flag == other.flag;
		}
		return false;
	}

	protected int maxChildren() {
		return 5;
	}

	public Object accept(NodeVisitor visitor, Object param) {
		return visitor.visit(this, param);
	}

}
