package com.talvara;

import java.io.InputStream;
import java.util.Iterator;

public final class FontTagReader extends AudioSource {
	// attributes
	protected TagRecord reader = null;
	protected Iterator entries = null;

	public FontTagReader(ResourceOpener source, String resource, AudioCodec codecValue,
			MediaKind kind, double left, double right, double fadeValue) {
		super(source, resource, codecValue, kind, left, right, fadeValue );
	}

	protected TagRecord getReader() {
		return reader;

	}

	/**
	 * parse must run first, because until then entries is null.
	 */
	protected byte[] nextEntry() {
		return (byte[]) entries.next();
	}

	protected boolean hasNextEntry() {
		return entries.hasNext();

	}

	public void parse(int totalFrames) {
		InputStream input = openStream();
		SoundStream stream = new SoundStream(input,/* frames */totalFrames, codec);
		reader = stream.getSoundInfo();
		// Each parse replaces reader and entries, so any earlier iteration position is lost.
		entries = stream.getSoundBlocks().iterator();
	}

}
