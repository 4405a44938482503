/*
 * Decodes an image stream with the AWT toolkit. The whole stream is copied into memory and closed,
 * then a PixelGrabber pulls ARGB pixels into a TYPE_INT_ARGB image. Grab failures, unknown sizes,
 * and IO or interrupt errors all surface as InvalidImageException.
 */
package com.talvara;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ImageFileCodec through java.awt.Toolkit, for when javax.imageio is missing. It reads the formats
 * the toolkit knows (GIF, JPEG, PNG) and has no encoder, so writing fails with IOException.
 */
class AwtImageCodec implements ImageFileCodec {

  public RenderedImage read(InputStream in, String name) throws InvalidImageException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[2048];
      int count;
      while ((count = in.read(buffer)) > 0) {
        bytes.write(buffer, 0, count);
      }
      in.close();
      Image image = Toolkit.getDefaultToolkit().createImage(bytes.toByteArray());
      // Width and height of -1 grab the whole image, and true forces the default RGB model, so
      // getPixels returns an int array.
      PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
      if (!grabber.grabPixels()) {
        throw new InvalidImageException("image " + name + " could not be read");
      }
      int width = grabber.getWidth();
      int height = grabber.getHeight();
      // A negative size means the toolkit never learned the image's dimensions, so no image can be
      // built.
      if (width < 0 || height < 0) {
        throw new InvalidImageException("image " + name + " could not be decoded");
      }
      BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      result.setRGB(0, 0, width, height, (int[]) grabber.getPixels(), 0, width);
      return result;
    }
    catch (IOException e) {
      throw new InvalidImageException(e, name);
    }
    catch (InterruptedException e) {
      throw new InvalidImageException(e, name);
    }
  }

  public void write(OutputStream out, RenderedImage image) throws IOException {
    throw new IOException("No image encoder available without javax.imageio");
  }
}
