/*
 * Wraps a token stream and skips tokens whose index was passed to exclude; evaluate returns the
 * next unmarked token, or null when the source ends.
 */
package com.talvara;

public class FilteredSource implements TokenStream {

	protected LongBitSet filter;
	protected TokenStream source;
	
	public FilteredSource(TokenStream enumeration) {
		this.source = enumeration;
		filter = new LongBitSet();
	}
	
	public void exclude(int index) {
		filter.set(index);
	}
	
	public BaseToken evaluate() throws ScriptException {
		BaseToken value = source.evaluate();
		while (value != null && filter.get(value.getIndex())) {
			value = source.evaluate();
		}
		return value;
	}
	
}
