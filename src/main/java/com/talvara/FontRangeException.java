/*
 * Exception carrying the list of errors found while parsing a font range; getErrors returns that
 * same list.
 */
package com.talvara;

import java.util.List;

public class FontRangeException extends Exception
{
	private List errors;

	public FontRangeException(List errors)
	{
		this("Error parsing Font Range", errors);
	}

	public FontRangeException(String message, List errors)
	{
		super(message);
		this.errors = errors;
	}

	public List getErrors()
	{
		return errors;
	}
}
