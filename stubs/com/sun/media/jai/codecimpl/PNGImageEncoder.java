/*
 * Stand-in for com.sun.media.jai.codecimpl.PNGImageEncoder (JAI codec, served by no Maven
 * registry). Only what the project calls; the work is done through javax.imageio.
 */
package com.sun.media.jai.codecimpl;

import com.sun.media.jai.codec.PNGEncodeParam;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image to a stream as PNG.
 */
public class PNGImageEncoder {

  private final OutputStream output;

  public PNGImageEncoder(OutputStream output, PNGEncodeParam param) {
    this.output = output;
  }

  public void encode(RenderedImage im) throws IOException {
    if (!ImageIO.write(im, "png", output)) {
      throw new IOException("No PNG writer for this image");
    }
  }
}
