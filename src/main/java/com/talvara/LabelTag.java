package com.talvara;

public class LabelTag extends NamedTerm
{

	private String label;

	public LabelTag(String name, String label, ActionBlock statement)
	{
		super(289, name, statement);
		this.label = label;
	}

	/**
	 * Gets the label attribute of the LabelTag object
	 * 
	 * @return The label value
	 */
	public String getLabel2()
	{
		return label;
	}

	public Object accept(NodeVisitor v, Object arg)
	{
		return v.visit(this, arg);
	}
}
