/*
 * Block statement node that carries an integer size and is built from a placeholder node plus an
 * action block, which is empty by default.
 */
package com.talvara;

public class EventHandlerNode extends BlockStatement implements Sized2 {

	private int size;

	public EventHandlerNode(int size) {
		this(size, new ActionBlock());
	}

	public EventHandlerNode(int size, ActionBlock actions) {
		super(272, new PlaceholderNode(), actions);
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public Object accept(NodeVisitor visitor, Object param) {
		return visitor.visit(this, param);
	}
	
}
