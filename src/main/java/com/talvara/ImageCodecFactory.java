/*
 * Picks one ImageFileCodec lazily by probing the classpath in a fixed order. The order is JAI
 * codec classes, then javax.imageio, then AWT, falling back to NullImageCodec. getInstance caches
 * the first choice in a static field, so every later call returns that same codec.
 */
package com.talvara;

public class ImageCodecFactory
{
  static Logger2 LOG;
  protected static ImageFileCodec codec;

  static
  {
    LOG = LogFactory2.getLog(ImageCodecFactory.class.getName());

    // Null means not chosen yet, so the first getInstance runs selectCodec.
    codec = null;
  }

  /**
   * Synchronized on the class, so concurrent first calls run selectCodec only once.
   */
  public static synchronized ImageFileCodec getInstance() {
    if (codec == null)
    {
      codec = selectCodec();
    }
    return codec;
  }

  protected static ImageFileCodec selectCodec()
  {
    if (hasJaiCodec())
    {
      return createJaiCodec();
    }
    if (hasJdkImageIo())
    {
      return createJdkCodec();
    }
    if (hasAwt())
    {
      return createAwtCodec();
    }
    return createDefaultCodec();
  }

  protected static boolean hasJaiCodec()
  {
    try
    {
      // Class.forName loads and initializes the class. Only ClassNotFoundException counts as
      // absent, so other linkage errors propagate out of getInstance.
      Class.forName("com.sun.media.jai.codec.ByteArraySeekableStream");
      LOG.info("Found JAI Codec classes");
      return true; } catch (ClassNotFoundException e) {
    }
    return false;
  }

  protected static ImageFileCodec createJaiCodec()
  {
    return new JaiImageCodec();
  }

  protected static boolean hasJdkImageIo()
  {
    try {
      Class.forName("javax.imageio.ImageIO");
      LOG.info("Found JDK1.4 classes");
      return true; } catch (ClassNotFoundException e) {
    }
    return false;
  }

  protected static ImageFileCodec createJdkCodec()
  {
    return new ImageIOCodec();
  }

  protected static boolean hasAwt()
  {
    try {
      Class.forName("java.awt.Toolkit");
      LOG.info("Found AWT classes");
      return true; } catch (ClassNotFoundException e) {
    }
    return false;
  }

  protected static ImageFileCodec createAwtCodec()
  {
    return new AwtImageCodec();
  }

  protected static ImageFileCodec createDefaultCodec()
  {
    return new NullImageCodec();
  }
}
