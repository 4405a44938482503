/*
 * Stand-in for com.sun.media.jai.codec.ImageDecoder (JAI codec, served by no Maven registry).
 * Only what the project calls; the work is done through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes one image of a named format from a SeekableStream.
 */
public class ImageDecoder {

  private final String format;
  private final SeekableStream input;

  ImageDecoder(String format, SeekableStream input) {
    this.format = format;
    this.input = input;
  }

  public RenderedImage decodeAsRenderedImage() throws IOException {
    Iterator readers = ImageIO.getImageReadersByFormatName(format);
    if (!readers.hasNext()) {
      throw new IOException("No decoder for format " + format);
    }
    ImageReader reader = (ImageReader) readers.next();
    ImageInputStream iis = ImageIO.createImageInputStream(input);
    try {
      reader.setInput(iis, true, true);
      return reader.read(0);
    }
    finally {
      reader.dispose();
      iis.close();
    }
  }
}
