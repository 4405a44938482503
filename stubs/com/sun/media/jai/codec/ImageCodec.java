/*
 * Stand-in for com.sun.media.jai.codec.ImageCodec (JAI codec, served by no Maven registry).
 * Only what the project calls; the work is done through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * Finds decoders for image data.
 */
public abstract class ImageCodec {

  /**
   * Names of the formats whose decoders recognise the stream, possibly none. The stream is left
   * at the position it had.
   */
  public static String[] getDecoderNames(SeekableStream src) {
    List names = new ArrayList();
    src.mark(Integer.MAX_VALUE);
    try {
      ImageInputStream iis = new MemoryCacheImageInputStream(src);
      Iterator readers = ImageIO.getImageReaders(iis);
      while (readers.hasNext()) {
        ImageReader reader = (ImageReader) readers.next();
        String name = reader.getOriginatingProvider().getFormatNames()[0];
        if (!names.contains(name)) {
          names.add(name);
        }
      }
      iis.close();
    }
    catch (IOException e) {
      // not recognised: no names
    }
    finally {
      try {
        src.reset();
      }
      catch (IOException e) {
        // a byte-array stream always resets
      }
    }
    return (String[]) names.toArray(new String[names.size()]);
  }

  /**
   * A decoder of the named format over src. The parameter object is not used.
   */
  public static ImageDecoder createImageDecoder(String name, SeekableStream src, Object param) {
    return new ImageDecoder(name, src);
  }
}
