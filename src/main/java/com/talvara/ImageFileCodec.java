/*
 * Reads a RenderedImage from a named stream and writes one back, with separate read and write
 * exception types.
 */
package com.talvara;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface ImageFileCodec
{
  public abstract RenderedImage read(InputStream in, String name)
    throws InvalidImageException;

  public abstract void write(OutputStream out, RenderedImage image)
    throws IOException;
}
