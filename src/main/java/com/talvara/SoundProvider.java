/*
 * Contract for media access: it exposes a root stream provider, loads sounds by name and kind over
 * a start and length, opens streams, and stores sounds or sound streams.
 */
package com.talvara;

import java.io.IOException;
import java.io.InputStream;

/**
 * An interface for opening resources.
 * 
 */
public interface SoundProvider {
    
	/** Returns the root stream provider. */
	StreamProvider getRoot();

	SoundTag loadSound(String name, MediaKind kind, double startAt,
		double length) throws IOException;

	InputStream openStream(String source, MediaKind kind) throws IOException;
    
	SoundResource storeSound(EmbeddedSound defineTag, String name) throws IOException;

	AudioSource storeSoundStream(SequenceCursor stream, int framesPerSecond)
			throws IOException;
}
