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
		
	public boolean isValid(TextStyle style, String name);
	
	public MediaKind resolve(TextStyle style);
	
	public String resolvePath(MediaKind oc, TextStyle name);
	
	/**
	 * Both overloads take a qualifier string in addition to the kind and style.
	 */
	public OutputStream openOutput(MediaKind oc, TextStyle name, String qual) throws IOException;
	public InputStream openInput(MediaKind oc, TextStyle name, String qual) throws IOException;
	
	public OutputStream createOutput(String fileName, MediaKind oc) throws IOException;
	
	/**
	 * This overload takes only a file name.
	 */
	public InputStream openInput(String fileName) throws IOException;

	public String buildUrl(ImageFormat style, String newName, MediaKind oldctx,
			MediaKind newctx);

	OutputStream createCachedOutput(String fileName, MediaKind oc)
			throws IOException;

	InputStream createCachedInput(String fileName, MediaKind oc)
			throws IOException;

	public String buildPath(SoundTag style, String newName, MediaKind newctx);

	public String buildName(MediaKind style, String oldName);

	public OutputStream createStream(String fileName, MediaKind oc)
			throws IOException;

	public InputStream openStream2(String fileName, MediaKind oc)
			throws IOException;

	public String buildAltPath(VideoDefinition style, String newName, MediaKind newctx);
}
