package com.talvara;

import java.io.InputStream;
import java.util.Iterator;

public final class SwfStreamedSound extends AudioSource {
	// attributes
	protected SoundStreamFormat header = null;
	protected Iterator blocks = null;

	public SwfStreamedSound(SoundProvider source, String resource, AudioCodec codecValue,
			MediaKind kind, double startTime, double sourceStartTime, double duration) {
		super(source, resource, codecValue, kind, startTime, sourceStartTime, duration );
	}

	protected SoundStreamFormat createRecord() {
		return header;

	}

	/**
	 * setLength must run first, because until then blocks is null.
	 */
	protected byte[] createData() {
		return (byte[]) blocks.next();
	}

	protected boolean hasMoreData() {
		return blocks.hasNext();

	}

	public void setLength(int totalFrames) {
		InputStream input = openStream();
		SoundStream stream = new SoundStream(input,/* frames */totalFrames, endTime);
		header = stream.getSoundInfo();
		// Each setLength call replaces header and blocks, so any earlier iteration position is lost.
		blocks = stream.getSoundBlocks().iterator();
		computePositions(totalFrames);
	}

}
