/*
 * Stand-in for com.sun.media.jai.codec.SeekableStream (JAI codec, served by no Maven registry).
 * Only what the project calls; the work is done through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.InputStream;

/**
 * An input stream that can go back to an earlier position (here through mark and reset).
 */
public abstract class SeekableStream extends InputStream {

  public boolean markSupported() {
    return true;
  }
}
