/*
 * Named stream converter: encode and decode each take a name, an input and an output, and return a
 * boolean.
 */
package com.talvara;

import java.io.InputStream;
import java.io.OutputStream;

public abstract interface Codec
{
  public abstract boolean encode(String name, InputStream in, OutputStream out);

  public abstract boolean decode(String name, InputStream in, OutputStream out);

  public abstract String getName();
}
