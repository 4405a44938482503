/*
 * Serves input streams by treating each location string as a URL. It offers no output and builds
 * no paths; those methods return null. Font, image, sound and video reads all go through openUrl.
 * openUrl returns null for a null location or a malformed URL, while I/O failures after the URL is
 * parsed propagate as IOException.
 */
package com.talvara;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlResourceLoader implements StreamProvider {

  protected static Logger2 log = LogFactory2.getLog(ResourceExtractor.class);

  /**
   * Static, so the resource kind can be read without an instance. getContext returns the same
   * value.
   */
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

  public MediaKind getFontStorageKind(TextStyle id) {
    return MediaKind.USER_FONT;
  }

  private InputStream openUrl(String location) throws IOException {
    if (location == null) {
      return null;
    }
    InputStream result = null;
    try {
      URL url = new URL(location);
      // Opens a live connection. The caller owns the returned stream and must close it.
      result = url.openStream();
    } catch (MalformedURLException e) {
      // not a URL: no stream
    }
    return result;
  }

  public OutputStream createFontOutput(MediaKind type, TextStyle id, String location) throws IOException {
    return null;
  }

  public String buildFontPath(MediaKind type, TextStyle id) {
    return null;
  }

  /**
   * The location argument is used as the URL; type and id are ignored.
   */
  public InputStream openFontInput(MediaKind type, TextStyle id, String location) throws IOException {
    return openUrl(location);
  }

  /**
   * Returns true for any id and location without checking. A later openFontInput may still return
   * null or throw.
   */
  public boolean hasFont(TextStyle id, String location) {
    return true;
  }

  public String buildImagePath(ImageFormat image, String baseName, MediaKind kind, MediaKind outKind) {
    return null;
  }

  public OutputStream createImageOutput(String fileName, MediaKind type) throws IOException {
    return null;
  }

  /**
   * Only the location is used, as with the other open methods.
   */
  public InputStream openImageInput(String location) throws IOException {
    return openUrl(location);
  }

  public OutputStream createSoundOutput(String location, MediaKind type) throws IOException {
    return null;
  }

  public InputStream openSoundInput(String location, MediaKind type) throws IOException {
    return openUrl(location);
  }

  public String buildSoundPath(SoundTag sound, String baseName, MediaKind kind) {
    return null;
  }

  public String buildSoundStreamPath(MediaKind kind, String baseName) {
    return null;
  }

  public OutputStream createVideoOutput(String location, MediaKind type) throws IOException {
    return null;
  }

  public InputStream openVideoInput(String location, MediaKind type) throws IOException {
    return openUrl(location);
  }

  public String buildVideoPath(VideoDefinition video, String baseName, MediaKind kind) {
    return null;
  }

}
