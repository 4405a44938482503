package com.talvara;

import java.io.IOException;

public interface FontProvider {
  public MediaKind resolveDecoder(TextStyle videoResource);
  public StreamProvider defaultOptions();
  /**
   * Only opening a stream declares IOException; the other methods throw no checked exceptions.
   */
  public FontData openStream(TextStyle videoResource, String resourceId) 
    throws IOException;
  public boolean isSupported(FontData stream);
}
