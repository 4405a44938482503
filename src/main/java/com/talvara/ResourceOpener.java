package com.talvara;

import java.io.IOException;
import java.io.InputStream;

/**
 * An interface for opening resources.
 * 
 */
public interface ResourceOpener {
    
	/** Returns the root stream provider. */
	StreamProvider getRoot();

	SoundTag openScaled(String name, MediaKind kind, double leftGain,
		double rightGain) throws IOException;

	/**
	 * Each opening method reports a resource that cannot be opened by throwing IOException.
	 */
	InputStream openStream(String source, MediaKind kind) throws IOException;
    
	SoundResource openEntry(EmbeddedSound defineTag, String name) throws IOException;

	AudioSource openIndexed(SequenceCursor pageTag, int pageNo)
			throws IOException;
}
