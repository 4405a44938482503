package com.talvara;

public class TypedCatchNode extends CatchClause
{

	private String label;

	public TypedCatchNode(String name, String label, ActionBlock statement)
	{
		super(289, name, statement);
		this.label = label;
	}

	/**
	 * Gets the label attribute of the TypedCatchNode object
	 * 
	 * @return The label value
	 */
	public String getTypeName()
	{
		return label;
	}

	public Object accept(NodeVisitor v, Object arg)
	{
		return v.visit(this, arg);
	}
}
