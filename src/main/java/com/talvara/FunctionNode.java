package com.talvara;

/**
 * Parser node carrying a name and a list of tokens.
 */
public class FunctionNode extends FunctionBlock
{
	protected String name;

	public FunctionNode( String name, String[] tokens )
	{
		// The body defaults to a new empty ActionBlock.
		this( name, tokens, new ActionBlock() );
		this.name = name;
	}

	public FunctionNode( String name, String[] tokens, ActionBlock body )
	{
		// Every instance gets opcode 274, whatever its name.
		super( 274, tokens, body );
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Object accept( NodeVisitor visitor, Object context )
	{
		return visitor.visit( this, context );
	}
}
