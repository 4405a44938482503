package com.talvara;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Models the expression stack and registers for an expression.
 * In the resulting parse tree, register stores are replaced with
 * assignments to "$reg" variables local to the current block.
 */
public class StackSimulator
{
	/**
	 * Holds StackEntry objects. pop and peek unwrap them to nodes.
	 */
	private Stack stack = new Stack();
	private BlockInserter block;
	private Map bindings = new HashMap();
	private Stack savedStates = new Stack();

	/**
	 * Represents the state of the registers
	 */
	protected RegisterTable registers;

	static Logger2 log =
		LogFactory2.getLog( StackSimulator.class.getName() );

	/**
	 * Constructor.
	 * @param registers The registers to be used.
	 */
	public StackSimulator( RegisterTable registers )
	{
		this.registers = registers;
	}

	/**
	 * Extracts a number from the expression at the top of the stack.
	 * The expression is removed from the stack in the process.
	 */
	public int popInt()
	{
		int result = 0;
		// An empty stack or a non-numeric top yields 0 after logging. A non-numeric top is still
		// consumed.
		if ( stack.isEmpty() )
		{
			log.error( "Cannot read number off stack: stack empty" );
		}
		else
		{
			Node top = pop();
			if ( top instanceof NumberSupplier )
			{
				result = ((NumberSupplier) top).getNumber().intValue();
			}
			else if ( top instanceof NamedEntity )
			{
				// The name must parse as an integer, or NumberFormatException is thrown.
				result = Integer.parseInt( ((NamedEntity) top).getName() );
			}
			else if ( top instanceof BooleanConstant )
			{
				result = ((BooleanConstant) top).getValue() ? 1 : 0;
			}
			else
			{
				log.error( "Cannot read number off stack: " +
					"Top not a numerical expression" );
			}
		}
		return result;
	}

	/**
	 * Extracts an expression from the expression at the top of the stack.
	 * The expression is removed from the stack in the process.
	 */
	public Node popExpr()
	{
		Node top = pop();
		// Store and load entries are unwrapped, so callers get the underlying expression.
		if ( top instanceof StoreRegisterNode )
		{
			StoreRegisterNode c = (StoreRegisterNode) top;
			c.getValue();
			top = c.getChild( 0 );
		}
		else if ( top instanceof RegisterLoad )
		{
			top = ((RegisterLoad) top).getValue();
		}
		return top;
	}

	/**
	 * Pushes the passed-in expression onto the stack.
	 * @param expr The new expression to be added at the top of the stack.
	 */
	public void pushExpr( Node expr )
	{
		push( expr );
	}

	/**
	 * Stores the expression on top of the stack in the named register and
	 * replaces it with a store node for that register.
	 * @param register The register to be stored.
	 */
	public void storeRegister( int register )
	{
		if ( !stack.isEmpty() )
		{
			Node top = pop();

			// Storing an unknown-contents load back into its own register drops what is known
			// about that register and leaves a marker.
			if ( top instanceof RegisterRestore &&
				((RegisterRestore) top).getRegister() == register )
			{
				registers.remove( register );
				push( NullNode.INSTANCE );
				log.debug( "Restoring register element:" + register );
			}
			else if ( top instanceof StoreRegisterNode )
			{
				StoreRegisterNode c = (StoreRegisterNode) top;
				Expression lvalue =
					registerLValue( c.getValue(), c.getChild(0) );
				Node convertedTop = toExpr( lvalue );
				registers.put( register, registers.get( c.getValue() ) );
				push( new StoreRegisterNode( convertedTop, register ) );
			}
			else
			{
				if ( top instanceof RegisterLoad )
				{
					top = ((RegisterLoad) top).getValue();
				}
				// Records the value so a later loadRegister returns it. The pushed store node
				// carries the register number.
				registers.put( register, top );
				push( new StoreRegisterNode( top, register ) );
			}
		}
		else
		{
			log.error( "No object on top of stack for " +
					"StoreREgister operation" );
		}
	}

	/**
	 * Determines whether the top of the stack is a register store.
	 * @return true if the top of the stack stores a register.
	 */
	public boolean isTopStore()
	{
		// StoreRegisterNode on this stack marks a register store whose value is the register number.
		return peek() instanceof StoreRegisterNode;
	}

	public boolean hasValue( Node node )
	{
		return registers.contains( node );
	}
	public void replaceValue( Node oldNode, Node newNode )
	{
		registers.replace( oldNode, newNode );
	}

	/**
	 * Pushes the current contents of the specified register, or a restore
	 * marker if the register has no known contents.
	 * @param register The register to push on top of the stack.
	 */
	public void loadRegister( int register )
	{
		// Registers with no known contents load as a RegisterRestore.
		Node current = registers.get( register );
		if ( current != null )
		{
			push( new RegisterLoad( register, current ) );
		}
		else
		{
log.debug( "Storing previous contents of  Register " + register );
			push( new RegisterRestore( register ) );
		}
	}

	/**
	 * Forcibly set a register, so that a later call to loadRegister
	 * will return the specified node.
	 * @param register The register to be set.
	 * @param value The value when this register is later loaded.
	 */
	public void setRegister( int register, Node value )
	{
		registers.put( register, value );
	}

	/**
	 * Return the register stored by the top of the stack, or -1.
	 */
	public int topRegisterIndex()
	{
		Node top = peek();
		if ( top instanceof StoreRegisterNode )
		{
			return ((StoreRegisterNode) top).getValue();
		}
		// Also -1 when the stack is empty, since peek returns null.
		return -1;
	}

	/**
	 * Get the current stack depth.
	 */
	public int getDepth()
	{
		return stack.size();
	}

	/**
	 * Peek the expression at the top of the stack without changing the
	 * stack in any way.
	 */
	public Node peekExpr()
	{
		Node top = peek();
		if ( top instanceof StoreRegisterNode )
		{
			top = ((StoreRegisterNode) top).getChild( 0 );
		}
		else if ( top instanceof RegisterLoad )
		{
			top = ((RegisterLoad) top).getValue();
		}
		return top;
	}

	private Node peek()
	{
		Node top = null;
		if ( !stack.isEmpty() )
		{
			// peek and pop return null on an empty stack rather than throwing.
			top = ((StackEntry) stack.peek()).expr;
		}
		return top;
	}

	private Node pop()
	{
		Node top = null;
		if ( !stack.isEmpty() )
		{
			top = ((StackEntry) stack.pop()).expr;
		}
		return top;
	}

	/**
	 * block must be set by enterBlock before anything is pushed, since its size is read here.
	 */
	private void push( Node node )
	{
		// remember the block position at which the expression was pushed
		stack.push( new StackEntry( node, block.getSize() ) );
	}

	/**
	 * Forcibly replace the current register assignment block.
	 * @param block The register assignment block to be made current.
	 */
	public void enterBlock( BlockInserter block )
	{
		// The outer stack and bindings are saved by reference. Fresh ones are installed, so the
		// inner block never touches them. registers.push pairs with registers.pop in exitBlock.
		savedStates.push( new SavedState( this.block, stack, bindings ) );

		stack = new Stack();
		bindings = new HashMap();

		this.block = block;

		registers.push();
	}

	/**
	 * Exit a register assignment block and restore the previous bindings
	 * and expression stack.
	 */
	public void exitBlock()
	{
		// Leftover expressions are handed to the inner block before the outer state comes back.
		if ( stack.size() > 0 )
		{
			flushStack();
		}

		if ( savedStates.isEmpty() )
		{
			log.error( "Cannot restore an old expression stack " +
				"at end of block" );
		}
		else
		{
			SavedState o = (SavedState) savedStates.pop();
			stack = o.getStack();
			bindings = o.getBindings();
			block = o.getBlock();
		}

		// Runs even when nothing was saved, keeping registers paired with enterBlock.
		registers.pop();
	}

	private void flushStack()
	{
		if ( stack.size() > 0 )
		{
log.debug( "Incomplete expressions still on stack at end" );

			int size = stack.size();
			Node[] nodes = new Node[ size ];
			int[] positions = new int[ size ];
			// Popping takes the top first, so nodes[0] is the top of the stack.
			for ( int i=0 ; i<size ; i++ )
			{
				StackEntry o = (StackEntry) stack.pop();
log.debug( "Expression found on stack at end: " + o.expr.getClass() );
				// Void expressions are replaced by an EmptyStatement rather than converted.
				if ( o.expr.isVoid() )
				{
					nodes[i] = new EmptyStatement();
				}
				else
				{
					nodes[i] = toLValue( o.expr );
				}

// wonder why we have to add 1 here?
				positions[i] = o.position + 1;
			}
			block.insertAll( positions, nodes );
		}
	}

	private Expression toLValue( Node node )
	{
		// toLValue and toExpr undo each other. StatementValue and ExpressionStatement are the two
		// wrappers.
		if ( node instanceof StatementValue )
		{
			return ((StatementValue) node).getInner();
		}
		return new ExpressionStatement( node );
	}

	private Node toExpr( Expression lvalue )
	{
		if ( lvalue instanceof ExpressionStatement )
		{
			return ((ExpressionStatement) lvalue).getChild( 0 );
		}
		return new StatementValue( lvalue );
	}

	/**
	 * Extract a lvalue from the expression at the top of the stack.
	 * The expression is removed from the stack in the process.
	 */
	public Expression popLValue()
	{
		Expression result = null;
		Node top = pop();
		if ( top instanceof StoreRegisterNode )
		{
			StoreRegisterNode c = (StoreRegisterNode) top;
			result = registerLValue( c.getValue(), c.getChild(0) );
		}
		else
		{
			if ( top instanceof RegisterLoad )
			{
				top = ((RegisterLoad) top).getValue();
			}

			// A void value yields a null lvalue.
			if ( !top.isVoid() )
			{
				result = toLValue( top );
			}
		}
		return result;
	}

	private Expression registerLValue( int register, Node value )
	{
		Expression l = null;

		// Chains of loads are followed down to the value actually stored.
		while ( value instanceof RegisterLoad )
		{
			value = ((RegisterLoad) value).getValue();
		}

		Integer key = new Integer( register );
		Operation existing =
			(Operation) bindings.get( key );
		// The first store to a register in a block binds it to "$reg" plus its number, e.g.
		// "$reg3". Later stores reuse that reference. Either way, later loads yield the reference,
		// not the value.
		if ( existing == null )
		{
			ConstantString name =
				new ConstantString( "$reg" + register );
			bindings.put( key, name );
			l = new VarAssignmentNode( name, value );
			setRegister( register, new GetVariableNode( name ) );
		}
		else
		{
			boolean handled = false;
			if ( value instanceof UnaryExpression )
			{
				// When the store folds into the expression, no lvalue is produced and null is
				// returned.
				handled = foldRegisterStore(
					register, (UnaryExpression) value, existing );
			}
			if ( !handled )
			{
				l = new SetVariableNode( existing, value );
			}
			setRegister( register, new GetVariableNode( existing ) );
		}
		return l;
	}

	protected boolean foldRegisterStore( int register,
		UnaryExpression expr, Node value )
	{
		boolean folded = false;
		// Folds only a clean expression whose operand reads this same binding, and only while a
		// load of this register is on top of the stack.
		if ( !expr.isDirty() &&
			expr.getChild( 0 ) instanceof GetVariableNode &&
			((GetVariableNode) expr.getChild( 0 )).getChild( 0 ).equals( value ) &&
			(stack.size() > 0) &&
			peek() instanceof RegisterLoad &&
			((RegisterLoad) peek()).getRegister() == register )
		{
			expr.setPostfix( true );
			// The matching load on top is replaced by the expression itself.
			stack.pop();
			push( expr );
			folded = true;
		}
		return folded;
	}
}
