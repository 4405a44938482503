/*
 * Pairs a Symbol with the name it is exported under; neither one has a setter.
 */
package com.talvara;

import java.io.Serializable;

public class SymbolExport implements Serializable
{
	protected Symbol type;
	protected String name;

	public SymbolExport(Symbol type, String name)
	{
		this.type = type;
		this.name = name;
	}

	public Symbol getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}
}
