/*
 * Abstracts where fonts, images, sounds and videos are read from and written to. For each media
 * type it builds a path and opens input or output streams, and font calls are also keyed by a
 * TextStyle.
 */
package com.talvara;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamProvider
{

	public ResourceKind getContext();
	
	public String getName();
	
	public String getPath();
		
	public boolean hasFont(TextStyle style, String fileName);
	
	/**
	 * Returns the MediaKind for fonts of this style; that kind can be passed on to buildFontPath,
	 * createFontOutput and openFontInput.
	 */
	public MediaKind getFontStorageKind(TextStyle style);
	
	public String buildFontPath(MediaKind kind, TextStyle style);
	
	/**
	 * Both take the font file name in addition to the kind and style.
	 */
	public OutputStream createFontOutput(MediaKind kind, TextStyle style, String fileName) throws IOException;
	public InputStream openFontInput(MediaKind kind, TextStyle style, String fileName) throws IOException;
	
	public OutputStream createImageOutput(String fileName, MediaKind kind) throws IOException;
	
	/**
	 * Takes only a file name.
	 */
	public InputStream openImageInput(String fileName) throws IOException;

	/**
	 * Unlike the other path builders, this takes two MediaKind values, kind and outKind.
	 */
	public String buildImagePath(ImageFormat image, String baseName, MediaKind kind,
			MediaKind outKind);

	OutputStream createSoundOutput(String fileName, MediaKind kind)
			throws IOException;

	InputStream openSoundInput(String fileName, MediaKind kind)
			throws IOException;

	public String buildSoundPath(SoundTag sound, String baseName, MediaKind kind);

	public String buildSoundStreamPath(MediaKind kind, String baseName);

	public OutputStream createVideoOutput(String fileName, MediaKind kind)
			throws IOException;

	public InputStream openVideoInput(String fileName, MediaKind kind)
			throws IOException;

	public String buildVideoPath(VideoDefinition video, String baseName, MediaKind kind);
}
