/*
 * Image codec that does no I/O: read returns null without reading its stream, and write returns
 * without writing, so both streams stay open for the caller.
 */
package com.talvara;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image codec that reads no image and writes nothing.
 */
class NullImageCodec implements ImageFileCodec {
	
	private BufferedImage image = null;

	public RenderedImage read(InputStream in, String fileName)
			throws InvalidImageException {
		return null;
	}
	
	public void write(OutputStream out, RenderedImage image) throws IOException {
	}
	
}
