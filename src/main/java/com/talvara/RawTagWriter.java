package com.talvara;

import java.io.IOException;

/**
 * Receiver of whole tags, each a tag code and its body.
 */
public interface RawTagWriter extends SwfHeaderWriter
{
	/**
	 * Writes a chunk to the output.
	 */
	public void writeChunk(int code, boolean longForm, byte[] data)
		throws IOException;
}
