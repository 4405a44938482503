/*
 * Font lookup, loading and storage keyed by TextStyle, with a stream root.
 */
package com.talvara;

import java.io.IOException;

public interface FontProvider {
  public MediaKind getStorageKind(TextStyle id);
  public StreamProvider getRoot();
  public FontData loadFont(TextStyle id, String pathname) 
    throws IOException;
  public boolean storeFont(FontData font);
}
