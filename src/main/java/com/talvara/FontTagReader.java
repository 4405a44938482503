package com.talvara;

import java.io.InputStream;
import java.util.Iterator;

public final class FontTagReader extends AudioSource {
	// attributes
	protected SoundStreamFormat reader = null;
	protected Iterator entries = null;

	public FontTagReader(ResourceOpener source, String resource, AudioCodec codecValue,
			MediaKind kind, double left, double right, double fadeValue) {
		super(source, resource, codecValue, kind, left, right, fadeValue );
	}

	protected SoundStreamFormat createRecord() {
		return reader;

	}

	/**
	 * setLength must run first, because until then entries is null.
	 */
	protected byte[] createData() {
		return (byte[]) entries.next();
	}

	protected boolean hasMoreData() {
		return entries.hasNext();

	}

	public void setLength(int totalFrames) {
		InputStream input = openStream();
		SoundStream stream = new SoundStream(input,/* frames */totalFrames, endTime);
		reader = stream.getSoundInfo();
		// Each setLength call replaces reader and entries, so any earlier iteration position is lost.
		entries = stream.getSoundBlocks().iterator();
		computePositions(totalFrames);
	}

}
