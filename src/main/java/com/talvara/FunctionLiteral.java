package com.talvara;

/**
 * A function literal: a value node holding its parameter names and body.
 * 
 */
public class FunctionLiteral extends FunctionBlock implements Marker {

	public FunctionLiteral(String[] src) {
        // Starts with an empty action block, which is passed on together with the strings.
        this(src, new ActionBlock());
	}

	public FunctionLiteral(String[] src, ActionBlock action) {
        super(275, src, action);
	}


	public Object accept(NodeVisitor v, Object state) {
		return v.visit(this, state);
	}
}
