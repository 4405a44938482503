package com.talvara;

/**
 * Encapsulates a block of bytes written to a {@link TimelineTagWriter}.
 */
public final class StreamBlock extends SoundStreamElement {

	protected byte [] data;

	/**
	* Constructor.
	*
	* @param type the stream block identifier
	* @param data the array of bytes
	*/
	public StreamBlock (int type, byte [] data) {
		super (type);
	
		// Stored without copying.
		this.data = data;
	}
	
	/**
	* Returns the raw bytes of this stream block.
	*/
	public byte [] getData () {
		return data;
	}

	/**
	* Accepts this stream block and sends it to a TimelineTagWriter.
	*/	
	public void accept (TimelineTagWriter writer) {
		try {
			writer.tagSoundStreamBlock (data);
		} catch (Exception ex) {
			// Write failures are logged and swallowed, so callers of accept never see an exception
			// from tagSoundStreamBlock.
			LogFactory2.getLog(StreamBlock.class.getName()).error("Error writing out Stream block", ex);
		}
	}
}
