package com.talvara;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * StreamProvider over the local file system. Only the input-opening methods do work; the rest
 * return null or fixed values.
 */
public class FileResourceLoader
  implements StreamProvider
{
  protected static Logger2 LOG;
  static Class logClass;

  /**
   * The logger is looked up by class name. If that class is missing, class initialization fails
   * with NoClassDefFoundError.
   */
  static
  {
    Class clazz = logClass;
    if (clazz == null)
    {
      try
      {
        clazz = Class.forName("com.talvara.FileResourceLoader");
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      logClass = clazz;
    }
    LOG = LogFactory2.getLog(clazz);
  }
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

  public MediaKind resolve(TextStyle context)
  {
    return MediaKind.USER_FONT;
  }

  public OutputStream openOutput(MediaKind context, TextStyle entity, String path)
    throws IOException
  {
    return null;
  }

  public String resolvePath(MediaKind context, TextStyle entity)
  {
    return null;
  }

  public InputStream openInput(MediaKind context, TextStyle entity, String path)
    throws IOException
  {
    // A null or non-existent path yields null instead of an exception.
    if (path == null) return null;
    File res = new File(path);
    if (res.exists()) return new FileInputStream(res);
    return null;
  }

  public boolean isValid(TextStyle context, String path)
  {
    // A null path makes the File constructor throw NullPointerException.
    return new File(path).exists();
  }

  public String buildUrl(ImageFormat container, String ext, MediaKind path, MediaKind type)
  {
    return null;
  }

  public OutputStream createOutput(String context, MediaKind entity)
    throws IOException
  {
    return null;
  }

  /**
   * Unlike the overload above, a missing file here throws FileNotFoundException.
   */
  public InputStream openInput(String path) throws IOException
  {
    return new FileInputStream(path);
  }

  public OutputStream createCachedOutput(String context, MediaKind entity)
    throws IOException
  {
    return null;
  }

  public InputStream createCachedInput(String container, MediaKind path) throws IOException
  {
    // The container argument is used as the file path, and path is ignored.
    return new FileInputStream(container);
  }

  public String buildPath(SoundTag container, String ext, MediaKind type)
  {
    return null;
  }

  public String buildName(MediaKind type, String ext) {
    return null;
  }

  public OutputStream createStream(String container, MediaKind ext)
    throws IOException
  {
    return null;
  }

  public InputStream openStream2(String container, MediaKind ext) throws IOException
  {
    return new FileInputStream(container);
  }

  public String buildAltPath(VideoDefinition context, String container, MediaKind kind)
  {
    return null;
  }
}
