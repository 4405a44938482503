/*
 * Defines a closed set of three scopes for actions, each with a description; the private
 * constructor stops other code from creating more.
 */
package com.talvara;

public class ActionScope
{

	public static final ActionScope frameActions = new ActionScope("Frame Actions");
	public static final ActionScope buttonActions = new ActionScope("Button Actions");
	public static final ActionScope clipActions = new ActionScope("Clip Actions");

	protected String description;

	private ActionScope(String des)
	{
		this.description = des;
	}
}
