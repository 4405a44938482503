/*
 * Parse error that may carry a source name and position. line and column stay -1 and sourceName
 * stays null unless the four-argument constructor supplies them.
 */
package com.talvara;

public class SourceParseException extends ParseException {
	
	public String sourceName = null;
	public int line = -1;
	public int column = -1;
	
	public SourceParseException() {
		super("parsing error");
	}
	
	public SourceParseException(String message) {
		super(message);
	}
	
	public SourceParseException(String message, String sourceName, int line, int column) {
		super(message);
		
		this.sourceName = sourceName;
		this.line = line;
		this.column = column;
	}
	
	public int getLine() {
		return line;
	}
	
	public int getColumn() {
		return column;
	}

	/**
	 * Prepends the formatter's rendering of sourceName, line and column to the message. These are
	 * passed as stored, even when null or -1.
	 */
	public String toString() {		
		TextFormatter formatter = TextFormatter.getInstance();
		
		return new StringBuffer()
		.append(formatter.format(sourceName, line, column))
		.append(getMessage()) /// The default error message
		.toString();
 	}
}
