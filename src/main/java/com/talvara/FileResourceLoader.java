/*
 * Stream provider over plain file-system paths. Only the open-input methods and hasFont touch
 * files. Every path builder and output creator returns null, and getName returns an empty string.
 * Font input tolerates a null or missing path by returning null. The image, sound and video
 * openers pass their first argument straight to FileInputStream.
 */
package com.talvara;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileResourceLoader
  implements StreamProvider
{
  protected static Logger2 LOG;

  static
  {
    LOG = LogFactory2.getLog(FileResourceLoader.class);
  }
  /**
   * getContext returns this same kind for every instance.
   */
  public static ResourceKind defaultType() { return ResourceKind.ABSOLUTE_FILE; }



  public ResourceKind getContext()
  {
    return defaultType();
  }

  public String getName()
  {
    return "";
  }

  public String getPath()
  {
    return null;
  }

  public MediaKind getFontStorageKind(TextStyle context)
  {
    // Every font is classed as a user font, whatever the style.
    return MediaKind.USER_FONT;
  }

  public OutputStream createFontOutput(MediaKind context, TextStyle entity, String path)
    throws IOException
  {
    return null;
  }

  public String buildFontPath(MediaKind context, TextStyle entity)
  {
    return null;
  }

  public InputStream openFontInput(MediaKind context, TextStyle entity, String path)
    throws IOException
  {
    // A null path or a missing file yields null here rather than an exception.
    if (path == null) return null;
    File res = new File(path);
    if (res.exists()) return new FileInputStream(res);
    return null;
  }

  public boolean hasFont(TextStyle context, String path)
  {
    // new File(null) throws NullPointerException, so unlike openFontInput this needs a non-null
    // path.
    return new File(path).exists();
  }

  public String buildImagePath(ImageFormat container, String ext, MediaKind path, MediaKind type)
  {
    return null;
  }

  public OutputStream createImageOutput(String context, MediaKind entity)
    throws IOException
  {
    return null;
  }

  /**
   * Unlike openFontInput, a missing file here throws FileNotFoundException.
   */
  public InputStream openImageInput(String path) throws IOException
  {
    return new FileInputStream(path);
  }

  public OutputStream createSoundOutput(String context, MediaKind entity)
    throws IOException
  {
    return null;
  }

  public InputStream openSoundInput(String container, MediaKind path) throws IOException
  {
    // Opens the file named by the first argument; the MediaKind argument is not used.
    return new FileInputStream(container);
  }

  public String buildSoundPath(SoundTag container, String ext, MediaKind type)
  {
    return null;
  }

  public String buildSoundStreamPath(MediaKind type, String ext) {
    return null;
  }

  public OutputStream createVideoOutput(String container, MediaKind ext)
    throws IOException
  {
    return null;
  }

  public InputStream openVideoInput(String container, MediaKind ext) throws IOException
  {
    // As with sound, the first argument is the file path and the MediaKind is not used.
    return new FileInputStream(container);
  }

  public String buildVideoPath(VideoDefinition context, String container, MediaKind kind)
  {
    return null;
  }
}
