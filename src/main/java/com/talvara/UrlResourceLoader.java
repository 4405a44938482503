package com.talvara;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Provider that can only read. Methods that open an input treat their string as a URL. Output,
 * path and name methods return null.
 */
public class UrlResourceLoader implements StreamProvider {

  protected static Logger2 log = LogFactory2.getLog(ResourceLoader.class);

  public static ResourceKind defaultPolicy() {
    return ResourceKind.URL;
  }

  public ResourceKind getContext() {
    return defaultPolicy();
  }

  public String getName() {
    return "";
  }

  public String getPath() {
    return null;
  }

  public MediaKind resolve(TextStyle id) {
    return MediaKind.USER_FONT;
  }

  /**
   * Returns null for a null or malformed location. Other I/O failures from opening the URL are
   * thrown.
   */
  private InputStream openUrl(String location) throws IOException {
    if (location == null) {
      return null;
    }
    InputStream result = null;
    try {
      URL url = new URL(location);
      result = url.openStream();
    } catch (MalformedURLException e) {
      // not a URL: no stream
    }
    return result;
  }

  public OutputStream openOutput(MediaKind type, TextStyle id, String format) throws IOException {
    return null;
  }

  public String resolvePath(MediaKind type, TextStyle id) {
    return null;
  }

  /**
   * The format argument is used as the URL; type and id are ignored.
   */
  public InputStream openInput(MediaKind type, TextStyle id, String format) throws IOException {
    return openUrl(format);
  }

  /**
   * Always true, because nothing is checked.
   */
  public boolean isValid(TextStyle id, String format) {
    return true;
  }

  public String buildUrl(ImageFormat format, String suffix, MediaKind type, MediaKind size) {
    return null;
  }

  public OutputStream createOutput(String prefix, MediaKind type) throws IOException {
    return null;
  }

  public InputStream openInput(String location) throws IOException {
    return openUrl(location);
  }

  public OutputStream createCachedOutput(String format, MediaKind type) throws IOException {
    return null;
  }

  public InputStream createCachedInput(String format, MediaKind type) throws IOException {
    return openUrl(format);
  }

  public String buildPath(SoundTag record, String extension, MediaKind state) {
    return null;
  }

  public String buildName(MediaKind kind, String base) {
    return null;
  }

  public OutputStream createStream(String format, MediaKind type) throws IOException {
    return null;
  }

  public InputStream openStream2(String format, MediaKind type) throws IOException {
    return openUrl(format);
  }

  public String buildAltPath(VideoDefinition part, String suffix, MediaKind base) {
    return null;
  }

}
