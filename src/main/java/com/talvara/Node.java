package com.talvara;

/**
 * Abstract node superclass
 */
public abstract class Node implements Visitable
{
	/**
	 * The opcode for this node.
	 */
	protected int opcode = 0;

	/**
	 * The array may be longer than childCount. Only the first childCount slots hold children.
	 */
	private Node[] children;
	private int childCount = 0;

	protected static Logger2 log =
		LogFactory2.getLog( Node.class );

	/**
	 * Constructor for a node without children.
	 * @param opcode The node opcode.
	 */
 	public Node( int opcode )
 	{
 		// Starts on the shared EMPTY array. The first insert finds index == children.length (0 ==
 		// 0) and reallocates, so EMPTY is never written.
 		this( opcode, EMPTY );
 	}

	/**
	 * Constructor.
	 * @param opcode The node opcode.
	 * @param children The children of this node.
	 */
	public Node( int opcode, Node[] children )
	{
		this.opcode = opcode;
		// The caller's array becomes the backing store without a copy. maxChildren is not checked
		// here.
		this.children = children;
		this.childCount = children.length;
	}

	/**
	 * @return maximum number of children that this node is allowed to have
	 */
	protected abstract int maxChildren();

	/**
	 * @return actual number of children that this node has
	 */
	public int getChildCount() { return childCount; }

	/**
	 * Append a child to this node.
	 *
	 * @param child The new node to append.
	 * @throws IndexOutOfBoundsException If the maximum number of
	 * 	children has been exceeded.
	 */
	public void addChild( Node child )
		throws IndexOutOfBoundsException
	{
		insertChild( child, childCount );
	}

	/**
	 * Set the children of this node.
	 *
	 * @param children The new set of children.
	 * @throws IndexOutOfBoundsException If the maximum number of children
	 *	has been exceeded.
	 */
	public void setChildren( Node[] children )
		throws IndexOutOfBoundsException
	{
		// A null array is ignored and the current children are kept.
		if ( children == null )
		{
			return;
		}
		if ( children.length > maxChildren() )
		{
			throw new IndexOutOfBoundsException(
				"Maximum number of children exceeded" );
		}
		this.children = children;
		this.childCount = children.length;
	}

	/**
	 * Insert a child into this node.
	 *
	 * @param child The new node to insert.
	 * @param index The index of the node to be inserted. Follow the Java
	 *	convention of counting children starting with 0.
	 * @throws IndexOutOfBoundsException If the maximum number of children
	 *   has been exceeded or if the index is larger than the current number of
	 *	children.
	 */
	public void insertChild( Node child, int index )
		throws IndexOutOfBoundsException
	{
		if ( child == null )
		{
			return;
		}
		// index == childCount appends. Anything larger is rejected with the same message as a full
		// node.
		if ( (childCount == maxChildren()) ||
 			(index > childCount) )
		{
			throw new IndexOutOfBoundsException(
				"Maximum number of children exceeded" );
		}
		// Appending into spare capacity needs no shifting. Room is only made when inserting before
		// the end or when the array is full.
		if ( index < childCount || index == children.length )
		{
			makeRoom( index );
		}
		children[ index ] = child;
		childCount++;
	}

	private void makeRoom( int index )
	{
		// With spare capacity, the tail shifts right by one in place.
		if ( childCount < children.length )
		{
			System.arraycopy( children, index, children, index+1,
				childCount-index );
			children[ index ] = null;
			return;
		}

		Node[] old = children;
		// Grows by two slots and leaves a gap at index. Length 3 with an insert at 1 gives length
		// 5: old[0] goes to 0, old[1..2] go to 2..3, and slot 1 is free.
		children = new Node[ children.length + 2 ];

		if ( index == 0 )
		{
			System.arraycopy( old, 0, children, 1, old.length );
		}
		else if ( index == old.length )
		{
			System.arraycopy( old, 0, children, 0, old.length );
		}
		else
		{
			System.arraycopy( old, 0, children, 0, index );
			System.arraycopy( old, index, children, index+1, old.length-index );
		}
	}

	/**
	 * Replace an existing child of this node with a new one.
	 *
	 * @param child The new node to insert.
	 * @param index The index of the node to be replaced. Follow the Java
	 *	convention of counting children starting with 0.
	 * @throws IndexOutOfBoundsException If the index is larger than the
	 *	current number of children of the node.
	 * @return node The replaced node.
	 */
	public Node setChild( Node child, int index )
		throws IndexOutOfBoundsException
	{
		if ( index >= childCount )
		{
			throw new IndexOutOfBoundsException(
				"Maximum number of children exceeded" );
		}
		Node oldChild = children[ index ];
		children[ index ] = child;
		return oldChild;
	}

	/**
	 * Removes an existing child of this node from this node.
	 *
	 * @param index The index of the node to be removed. Follow the Java
	 *	convention of counting children starting with 0.
	 * @throws IndexOutOfBoundsException If the index is larger than the
	 *	current number of children of the node.
	 * @return node The removed node.
	 */
	public Node removeChild( int index )
		throws IndexOutOfBoundsException
	{
		if ( index >= childCount )
		{
			throw new IndexOutOfBoundsException(
				"Maximum number of children exceeded" );
		}
		Node oldChild = children[ index ];
		System.arraycopy( children, index+1,
			children, index, childCount-index-1 );
		// Clears the vacated last slot so the array no longer references the removed node.
		children[ childCount-1 ] = null;
		childCount--;
		return oldChild;
	}

	/**
	 * Get all the children of this node. This is a copy of the list of
	 *	children; as such modifying this array is allowed without affecting
	 *	the parse tree, but modifying the children within these array
	 *	elements will modify the children in the original tree.
	 * @return new copy of array of children.
	 */
	public Node[] getChildren()
	{
		Node[] copy = new Node[ childCount ];
		for ( int i=0 ; i<childCount ; i++ )
		{
			copy[i] = children[i];
		}
		return copy;
	}

	/**
	 * Remove all the children of this node. This list of children is returned
	 * so that it can be attached to a different node, which will not modify
	 * this node.
	 */
	public Node[] detachChildren()
	{
		Node[] copy = new Node[ childCount ];
		for ( int i=0 ; i<childCount ; i++ )
		{
			copy[i] = children[i];
		}
		// Resets to the shared empty array. The returned copy does not share storage with this
		// node.
		children = EMPTY;
		childCount = 0;
		return copy;
	}

	/**
	 * @param other The other object to compare this object with.
	 * @return true if this node has the same structure and opcodes as the
	 * other node.
	 */
	public boolean equals( Object other )
	{
		if ( other instanceof Node )
		{
			Node otherNode = (Node) other;
			// Equality compares only opcode, child count and children, recursively. Labels and
			// other fields are ignored.
			if ( (otherNode.getOpcode() != opcode) ||
				otherNode.getChildCount() != childCount ||
				!setSource( otherNode ) )
			{
				return false;
			}
			return true;
		}
		return false;
	}

	private boolean setSource( Node otherNode )
	{
		boolean equal = true;
		// Stops at the first unequal child.
		for ( int i=0 ; (i<childCount) && equal ; i++ )
		{
			equal = children[i].equals( otherNode.getChild( i ) );
		}
		return equal;
	}

	/**
	 * @return a string describing the node
	 */
	public String getLabel()
	{
		return "";
	}

	/**
	 * @return the opcode of this node.
	 */
	public int getOpcode()
	{
		return opcode;
	}

	/**
	 * Sets the opcode of this node.
	 * @param opcode The new opcode for this node.
	 */
	public void setOpcode( int opcode )
	{
		this.opcode = opcode;
	}

	/**
	 * Get a child of this node by index. This is constant-time (as
	 * opposed to a tree implementation using sibling pointers, which
	 * would be linear).
	 * @param index The index of the child to be retrieved.
	 */
	public Node getChild( int index )
	{
		// Negative indices pass this check and fail on the array access instead.
		if ( index >= childCount )
		{
			throw new IndexOutOfBoundsException(
				"Maximum number of children exceeded" );
		}
		return children[ index ];
	}

	public abstract boolean isVoid();
	public abstract boolean hasSideEffects();

	/**
	 * Shared by every childless node. Inserting always reallocates first, so it is never written
	 * to.
	 */
	protected static final Node[] EMPTY =
		new Node[0];
}
