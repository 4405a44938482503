/*
 * Reads images of any format that JAI can identify and writes images as PNG. read first copies the
 * whole input into memory, because detecting the format needs a seekable stream. Every failure
 * while detecting or decoding is rethrown as InvalidImageException, carrying the caller's key.
 */
package com.talvara;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codecimpl.PNGImageEncoder;

import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ImageFileCodec that decodes with the first matching JAI decoder and encodes PNG.
 *
 */
class JaiImageCodec implements ImageFileCodec {

  public RenderedImage read(InputStream data, String key) throws InvalidImageException {
    SeekableStream seekableStream = null;
    try {
      seekableStream = bufferStream(data);
      // The first decoder name that matches the stream is used. If no name matches, indexing the
      // empty array throws, and that exception is wrapped like any other.
      ImageDecoder decoder = ImageCodec.createImageDecoder(ImageCodec.getDecoderNames(seekableStream)[0], seekableStream, null);
      return decoder.decodeAsRenderedImage();
    }
    catch (Exception e) {
      throw new InvalidImageException(e, key);
    }
  }

  /**
   * Construct seekable stream.
   */
  private SeekableStream bufferStream(InputStream source) throws IOException {
    // Copies the input in 2000-byte chunks until end of stream, then closes the source. The bytes
    // end up in a ByteArraySeekableStream.
    ByteArrayOutputStream sink = new ByteArrayOutputStream();
    byte[] buffer = new byte[2000];
    int read;
    while ((read = source.read(buffer, 0, buffer.length)) != -1) {
      sink.write(buffer, 0, read);
    }
    source.close();
    return new ByteArraySeekableStream(sink.toByteArray());
  }

  public void write(OutputStream out, RenderedImage image) throws IOException {
    // Uses JAI's default PNG parameters for this image's layout.
    PNGEncodeParam param = PNGEncodeParam.getDefaultEncodeParam(image);
    PNGImageEncoder encoder = new PNGImageEncoder(out, param);
    encoder.encode(image);
  }

}
