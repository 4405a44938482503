/*
 * Describes an audio producer: one format, then byte blocks until end.
 */
package com.talvara;

import java.io.IOException;

public interface AudioBlockSource {

  public SoundStreamFormat getFormat();

  public byte[] readBlock() throws IOException;

  public boolean isEndOfStream();

}
