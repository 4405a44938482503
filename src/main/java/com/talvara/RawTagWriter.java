package com.talvara;

import java.io.IOException;

/**
 * Callback used to write chunks.
 */
public interface RawTagWriter extends SwfHeaderWriter
{
	/**
	 * Writes a chunk to the output.
	 */
	public void writeChunk(int length, boolean invalid, byte[] data)
		throws IOException;
}
