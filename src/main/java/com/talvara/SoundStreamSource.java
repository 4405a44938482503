package com.talvara;

/**
 * An object with a length and bounds that belongs to a block.
 */
public interface SoundStreamSource
{
	/** Get the length of this bounded region.
	 */
 	public int getLength();

	/** Get the current depth of embedded bounds.
	 */
 	public int getDepth();

	/** Determine whether the length is fixed.
	 */
 	public boolean isFixed();

	/** Get the current bounds.
	 */
 	public SoundStreamHeader getBounds();

	/** Manually set the length of this block.
	 */
	public void setLength( int length );

	/** Get the block with which this object is associated. */
 	public StreamBlock getOrigin();
}
