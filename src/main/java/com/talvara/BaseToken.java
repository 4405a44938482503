/*
 * Token that stores only an index; the text, name, start and end accessors return fixed values
 * here, and their setters discard what they are given.
 */
package com.talvara;

public class BaseToken implements Cloneable {

	int index = 0;
	
	public static BaseToken EMPTY = new BaseToken(0, "<no text>");
	
	public BaseToken() {
	}
	
	public BaseToken(int index, String value) {
		this.index = index;
		setText(value);
	}
	
	public int getStart() {
		return 0;
	}
	
	public int getEnd() {
		return 0;
	}
	
	public String getName() {
		return null;
	}
	
	public void setName(String name) {
	}

	public String getText() {
		return "<no text>";
	}

	public void setText(String text) {
	}

	public void setStart(int start) {
	}

	public void setEnd(int end) {
	}

	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public String toString() {
		// For index 3 this builds ["<no text>",<3>]; the text comes from getText, so a subclass
		// that overrides it changes the output.
		return new StringBuffer()
			.append("[\"")
			.append(getText())
			.append("\",")
			.append("<").append(index).append(">")
			.append("]")
			.toString();
	}

}
