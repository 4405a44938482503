package com.talvara;

import java.io.IOException;

/**
 * A streamed sound kept in the repository as an MP3 file, read back block by block.
 */
public final class StreamedSound extends AudioSource {

	protected Mp3BlockReader reader = null;

	public StreamedSound(SoundProvider source, String resource, AudioCodec codecValue,
			MediaKind kind, double startTime, double sourceStartTime, double duration) {
		super(source, resource, codecValue, kind, startTime, sourceStartTime, duration);
	}

	protected SoundStreamFormat createRecord() {
		return reader.getFormat();
	}

	/**
	 * A read error is logged and gives null.
	 */
	protected byte[] createData() {
		try {
			return reader.readBlock();
		}
		catch (IOException e) {
			LogFactory2.getLog(StreamedSound.class).error("Cannot read MP3 stream block", e);
			return null;
		}
	}

	protected boolean hasMoreData() {
		return !reader.isEndOfStream();
	}

	/**
	 * Opens the MP3 file, skips to the source start time and sizes the blocks for the frame rate.
	 */
	public void setLength(int framesPerSecond) {
		reader = new Mp3BlockReader(openStream(), framesPerSecond, endTime);
		computePositions(framesPerSecond);
	}
}
