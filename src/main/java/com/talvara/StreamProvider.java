package com.talvara;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens and names streams for media. Members declared without public are implicitly public, as in
 * any interface.
 */
public interface StreamProvider
{

	public ResourceKind getContext();
	
	public String getName();
	
	public String getPath();
		
	public boolean hasFont(TextStyle style, String name);
	
	public MediaKind getFontStorageKind(TextStyle style);
	
	public String buildFontPath(MediaKind oc, TextStyle name);
	
	/**
	 * Both take the font file name in addition to the kind and style.
	 */
	public OutputStream createFontOutput(MediaKind oc, TextStyle name, String qual) throws IOException;
	public InputStream openFontInput(MediaKind oc, TextStyle name, String qual) throws IOException;
	
	public OutputStream createImageOutput(String fileName, MediaKind oc) throws IOException;
	
	/**
	 * Takes only a file name.
	 */
	public InputStream openImageInput(String fileName) throws IOException;

	public String buildImagePath(ImageFormat style, String newName, MediaKind oldctx,
			MediaKind newctx);

	OutputStream createSoundOutput(String fileName, MediaKind oc)
			throws IOException;

	InputStream openSoundInput(String fileName, MediaKind oc)
			throws IOException;

	public String buildSoundPath(SoundTag style, String newName, MediaKind newctx);

	public String buildSoundStreamPath(MediaKind style, String oldName);

	public OutputStream createVideoOutput(String fileName, MediaKind oc)
			throws IOException;

	public InputStream openVideoInput(String fileName, MediaKind oc)
			throws IOException;

	public String buildVideoPath(Entity style, String newName, MediaKind newctx);
}
