/*
 * Stand-in for com.sun.media.jai.codec.ByteArraySeekableStream (JAI codec, served by no Maven
 * registry). Only what the project calls; the work is done through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;

/**
 * A SeekableStream over a byte array.
 */
public class ByteArraySeekableStream extends SeekableStream {

  private final ByteArrayInputStream in;

  public ByteArraySeekableStream(byte[] src) {
    in = new ByteArrayInputStream(src);
  }

  public int read() {
    return in.read();
  }

  public int read(byte[] b, int off, int len) {
    return in.read(b, off, len);
  }

  public int available() {
    return in.available();
  }

  public void mark(int readLimit) {
    in.mark(readLimit);
  }

  public void reset() {
    in.reset();
  }
}
