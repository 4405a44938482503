/*
 * Converts bitmaps between RasterImage byte layouts and AWT images. Format 3 is indexed with one
 * byte per pixel, format 4 packs 5-bit channels into two bytes, and format 5 is four ARGB bytes.
 * Formats 3 and 4 pad each row to a multiple of four bytes. writeImage unpacks a RasterImage into
 * a packed raster and hands it to ImageCodecFactory. readImage decodes through the same factory
 * and picks a converter from the image's colour model. The class keeps no state beyond its logger.
 */
package com.talvara;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.PackedColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageConverter {

  /**
   * Builds a DataBuffer, channel masks and a colour model for the bitmap format. These are wrapped
   * in a packed raster and a BufferedImage, which the codec writes out.
   */
  public static void writeImage(OutputStream out, RasterImage raster) throws IOException {

    ColorModel cm;
    WritableRaster wr;
    DataBuffer db;
    int[] samples;
    int width = raster.getWidth();
    int scanLineStride = width;
    int height = raster.getHeight();
    byte[] pixels = raster.getPixels();
    switch (raster.getBitmapFormat()) {
      case 3:
        // indexed, one byte per pixel
        int padding = width % 4;
        // Indexed rows are padded to four bytes, so a width of 5 gives a stride of 8.
        scanLineStride += (padding > 0 ? 4 - padding : 0);
        db = new DataBufferByte(pixels, scanLineStride * height);
        // There is a single band, and its 0xff mask takes the whole byte as the palette index.
        samples = new int[] { 0xff };
        cm = buildIndexColorModel(8, raster.getPalette(), raster.isTransparent());
        break;
      case 4:
        // 16 bits per pixel, 5 bits per channel
        int[] rgb = unpackRgb555(width, height, pixels);
        // unpackRgb555 has already removed the row padding, so the stride stays equal to the
        // width.
        db = new DataBufferInt(rgb, width * height);
        samples = new int[] {0xff0000, 0x00ff00, 0x0000ff};
        cm = new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff);
        break;
      default :
        // 32 bits per pixel, ARGB
        int[] argb = unpackArgb(width, height, pixels);
        db = new DataBufferInt(argb, width * height);
        samples = new int[] {0xff0000, 0x00ff00, 0x0000ff, 0xff000000};
        cm = new DirectColorModel(32, 0xff0000, 0x00ff00, 0x0000ff, 0xff000000);
    }
    // Only the indexed case changed scanLineStride, so the int-backed cases step through rows
    // exactly width pixels apart.
    wr = Raster.createPackedRaster(db, width, height, scanLineStride, samples, null);
    BufferedImage image = new BufferedImage(cm, wr, false, null);
    ImageCodecFactory.getInstance().write(out, image);
  }

  /**
   * Expands two-byte 5-bit pixels into 0xRRGGBB ints, skipping the padding at the end of each row.
   */
  private static int[] unpackRgb555(int width, int height, byte[] pixels) {
    int scanLineBytes = width * 2;
    int padding = scanLineBytes % 4;
    // A width of 3 gives 6 bytes, padded to 8.
    scanLineBytes += padding > 0 ? 4 - padding : 0;
    int[] unpacked = new int[width * height];
    int p = 0;
    // Scales 0..31 to 0..255 and truncates the result. 31 gives 255, and 15 gives 123.
    double factor = 255.0 / 31;
    for (int y = 0; y < height; y++) {
      int start = y * scanLineBytes;
      for (int x = 0; x < width; x++) {
        int idx = start + (x * 2);
        // The first byte holds red in bits 6..2 and the top two green bits in bits 1..0. The
        // second byte holds the low three green bits in bits 7..5 and blue in bits 4..0.
        int r = (int)(((pixels[idx] & 0x7c) >>> 2) * factor);
        int g = (int)((((pixels[idx] & 0x03) << 3) | ((pixels[idx + 1] & 0xe0) >>> 5)) * factor);
        int b = (int)((pixels[idx + 1] & 0x1f) * factor);
        unpacked[p++] = (r << 16) | (g << 8) | b;
      }
    }
    return unpacked;
  }

  /**
   * Reads four bytes per pixel in A, R, G, B order, with no row padding. SWF colours are
   * premultiplied by alpha; the image gets them straight.
   */
  private static int[] unpackArgb(int width, int height, byte[] pixels) {
    int scanLineBytes = width * 4;
    int[] unpacked = new int[width * height];
    int p = 0;
    for (int y = 0; y < height; y++) {
      int start = y * scanLineBytes;
      for (int x = 0; x < width; x++) {
        int idx = start + (x * 4);
        int a = pixels[idx] & 0xff;
        unpacked[p++] = (a << 24) | (straight(pixels[idx + 1], a) << 16) | (straight(pixels[idx + 2], a) << 8) | straight(pixels[idx + 3], a);
      }
    }
    return unpacked;
  }

  /** A premultiplied colour value made straight; alpha 0 leaves it as it is. */
  private static int straight(byte value, int alpha) {
    int v = value & 0xff;
    // Rounds to nearest and caps at 255. For example, v 64 with alpha 128 gives (16320 + 64) / 128
    // = 128.
    return alpha == 0 ? v : Math.min(255, (v * 255 + alpha / 2) / alpha);
  }

  /** A straight colour value premultiplied by alpha, as SWF keeps it. */
  private static byte premultiplied(int value, int alpha) {
    // Rounds by adding 127 before dividing. 128 at alpha 128 gives 16511 / 255 = 64, and any value
    // at alpha 255 comes back unchanged.
    return (byte)((value * alpha + 127) / 255);
  }

  /**
   * Copies the palette channels into an IndexColorModel with the given bits per index. Palette
   * alpha is used only when transparent is true; otherwise the model is opaque.
   */
  private static ColorModel buildIndexColorModel(int bits, RgbColor[] palette, boolean transparent) {
    if (palette.length > (2 << bits)) {
      log.warn("Two many colors in model for size specified");
      return null;
    }
    byte[] r = new byte[palette.length];
    byte[] g = new byte[palette.length];
    byte[] b = new byte[palette.length];
    byte[] a = new byte[palette.length];
    for (int i = 0; i < palette.length; i++) {
      RgbColor color = palette[i];
      // The cast keeps the low 8 bits, so 255 is stored as byte -1, and IndexColorModel reads it
      // back as unsigned.
      r[i] = (byte)color.getRed();
      g[i] = (byte)color.getGreen();
      b[i] = (byte)color.getBlue();
      if (transparent) {
        a[i] = (byte)color.getAlpha();
      }
      else {
        a[i] = (byte)0xff;
      }
    }
    return (transparent
              ? new IndexColorModel(bits, palette.length, r, g, b, a)
              : new IndexColorModel(bits, palette.length, r, g, b));
  }

  /**
   * Decodes the stream through ImageCodecFactory and converts the result to a RasterImage.
   */
  public static RasterImage readImage(InputStream imageData, String imageFormat) {
    RenderedImage image = null;
    try {
      image = ImageCodecFactory.getInstance().read(imageData, imageFormat);
    }
    catch (InvalidImageException iie) {
      log.error("Error loading image", iie);
      // A decode failure is logged and gives an empty 0x0 image in format 5 instead of an
      // exception.
      return new RasterImage(new RgbColor[0], new byte[0], 0, 0, false, 5);
    }
    return fromRenderedImage(image);
  }

  /**
   * Indexed models map to format 3, and direct models are passed to chooseDirectRaster. Other
   * models with a pixel size of 5 bits or less go to 16-bit packing, and everything else goes to
   * ARGB.
   */
  private static RasterImage fromRenderedImage(RenderedImage source) {
    RasterImage target = null;
    Raster sourceRaster = source.getData();
    ColorModel sourceCm = source.getColorModel();
    if (sourceCm instanceof IndexColorModel) {
      target = fromIndexedRaster(source.getData(), (IndexColorModel)sourceCm);
    }
    else if (sourceCm instanceof DirectColorModel) {
      target = chooseDirectRaster(source.getData(), (DirectColorModel)sourceCm);
    }
    else if (sourceCm.getPixelSize() <= 5) {
      target = fromGenericRaster16(sourceRaster, sourceCm);
    }
    else {
      // convert to the most flexible format
      target = fromGenericArgbRaster(sourceRaster, sourceCm);
    }
    return target;
  }

  /**
   * Copies each pixel's palette index into one byte and pads each row to four bytes. The palette
   * is kept, and the alpha flag is taken from the model.
   */
  private static RasterImage fromIndexedRaster(Raster raster, IndexColorModel colorModel) {
    int width = raster.getWidth();
    int height = raster.getHeight();
    RgbColor[] palette = paletteOf(colorModel);
    int[] pixels = new int[width * height];
    raster.getPixels(0, 0, width, height, pixels);
    int padding = width % 4;
    int paddingBytes = padding > 0 ? 4 - padding : 0;
    // A width of 5 needs 3 padding bytes, so each row uses 8 bytes.
    byte[] converted = new byte[(width * height) + (paddingBytes * height)];
    int p = 0;
    int src = 0;

    // Store one byte per pixel, padding each row to a multiple of four bytes.
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // Only the low 8 bits of the index survive the cast.
        converted[p++] = (byte)pixels[src++];
      }
      p += paddingBytes;
    }
    return new RasterImage(palette, converted, width, height, colorModel.hasAlpha(), 3);
  }

  /**
   * Reads the model's channel tables. The & 0xff masks turn signed bytes into 0..255, so byte -1
   * becomes 255. The alpha table is read and used only when the model has alpha.
   */
  private static RgbColor[] paletteOf(IndexColorModel colorModel) {
    int size = colorModel.getMapSize();
    boolean hasAlpha = colorModel.hasAlpha();
    byte[] r, g, b;
    byte[] a = null;
    r = new byte[size];
    b = new byte[size];
    g = new byte[size];
    colorModel.getReds(r);
    colorModel.getGreens(g);
    colorModel.getBlues(b);
    if (colorModel.hasAlpha()) {
      a = new byte[size];
      colorModel.getAlphas(a);
    }
    RgbColor[] result = null;
    if (hasAlpha) {
      result = new RgbColor[size];
      for (int i = 0; i < size; i++) {
        // Make sure the high order bytes are 0.
        result[i] = new RgbColor(r[i] & 0xff, g[i] & 0xff, b[i] & 0xff, a[i] & 0xff);
      }
    }
    else {
      result = new RgbColor[size];
      for (int i = 0; i < size; i++) {
        // Make sure the high order bytes are 0.
        result[i] = new RgbColor(r[i] & 0xff, g[i] & 0xff, b[i] & 0xff);
      }
    }
    return result;
  }

  /**
   * Counts the set bits in the red mask. A 0xf800 mask counts 5 and, with no alpha, goes to 16-bit
   * packing. A 0xff0000 mask counts 8 and goes to ARGB.
   */
  private static RasterImage chooseDirectRaster(Raster raster, DirectColorModel colorModel) {
    int rm = colorModel.getRedMask();
    int redBits = 0;
    for (int i = 0, test = 1; i < 32; i++) {
      if ((rm & test) > 0) {
        redBits++;
      }
      test = test << 1;
    }
    if (redBits < 6 && !colorModel.hasAlpha()) {
      return fromPackedRaster(raster, colorModel);
    }
    return fromDirectArgbRaster(raster, colorModel);
  }

  /**
   * Packs each pixel into two bytes as 0RRRRRGG GGGBBBBB, high byte first. Rows are padded to a
   * multiple of four bytes.
   */
  private static RasterImage fromPackedRaster(Raster raster, PackedColorModel colorModel) {
    int[] pixels = null;
    int width = raster.getWidth();
    int height = raster.getHeight();
    int scanLineBytes = width * 2;
    pixels = new int[width * height * raster.getNumBands()];
    raster.getPixels(0, 0, width, height, pixels);
    int pad = scanLineBytes % 4;
    int cam = pad > 0 ? 4 - pad : 0;
    byte[] converted = new byte[scanLineBytes * height + cam * height];
    boolean alpha = colorModel.hasAlpha();
    int p = 0;
    int src = 0;
    float factor = 31f / 255f;
    for (int i = 0; i < height; i++) {
      for (int j = 0; j < width; j++) {
        // Combines the pixel's bands, starting at offset src, into one data element that the model
        // can decode.
        int pix = colorModel.getDataElement(pixels, src);
        src += raster.getNumBands();
        // Each channel is scaled to 0..31 and truncated. Red 128 gives 15, which sits five bits
        // above green and then, after the second shift, ten bits above blue.
        short packed = (short)((((short)(colorModel.getRed(pix) * factor)) & 0x1f) << 5);
        packed = (short)((packed + (((short)(colorModel.getGreen(pix) * factor)) & 0x1f)) << 5);
        packed += (((short)(colorModel.getBlue(pix) * factor)) & 0x1f);
        // The high byte is written first, which matches the byte order unpackRgb555 reads.
        converted[p++] = (byte)(packed >>> 8);
        converted[p++] = (byte)(packed & 0x00ff);
      }
      p += cam;
    }
    return new RasterImage(new RgbColor[0], converted, width, height, colorModel.hasAlpha(), 4);
  }

  /**
   * Writes four bytes per pixel, A R G B, without row padding, colours premultiplied by alpha;
   * alpha is 0 when the model has none.
   */
  private static RasterImage fromDirectArgbRaster(Raster raster, DirectColorModel colorModel) {
    int[] pixels = null;
    int width = raster.getWidth();
    int height = raster.getHeight();
    pixels = new int[width * height * raster.getNumBands()];
    raster.getPixels(0, 0, width, height, pixels);
    byte[] converted = new byte[width * height * 4];
    int src = 0;
    boolean alpha = colorModel.hasAlpha();
    int p = 0;
    for (int i = 0; i < height; i++) {
      for (int j = 0; j < width; j++) {
        int pix = colorModel.getDataElement(pixels, src);
        src += raster.getNumBands();
        // With no alpha, a is 255, so premultiplied returns each colour unchanged. For example,
        // 200 gives (51000 + 127) / 255 = 200.
        int a = alpha ? colorModel.getAlpha(pix) : 255;
        converted[p++] = (byte)(alpha ? a : 0);
        converted[p++] = premultiplied(colorModel.getRed(pix), a);
        converted[p++] = premultiplied(colorModel.getGreen(pix), a);
        converted[p++] = premultiplied(colorModel.getBlue(pix), a);
      };
    }
    return new RasterImage(new RgbColor[0], converted, width, height, colorModel.hasAlpha(), 5);
  }

  /**
   * Handles any colour model by asking it to decode each pixel's data elements. The output uses
   * the same premultiplied ARGB layout as fromDirectArgbRaster.
   */
  private static RasterImage fromGenericArgbRaster(Raster raster, ColorModel colorModel) {
    int width = raster.getWidth();
    int height = raster.getHeight();
    boolean alpha = colorModel.hasAlpha();
    byte[] converted = new byte[width * height * 4];
    int p = 0;
    // The element array returned for pixel (0,0) has the right type and size, so it is reused as
    // the buffer for every later pixel.
    Object curPixel = raster.getDataElements(0, 0, null);
    for (int i = 0; i < height; i++) {
      for (int j = 0; j < width; j++) {
        raster.getDataElements(j, i, curPixel);
        int a = alpha ? colorModel.getAlpha(curPixel) : 255;
        converted[p++] = (byte)(alpha ? a : 0);
        converted[p++] = premultiplied(colorModel.getRed(curPixel), a);
        converted[p++] = premultiplied(colorModel.getGreen(curPixel), a);
        converted[p++] = premultiplied(colorModel.getBlue(curPixel), a);
      }
    }
    return new RasterImage(new RgbColor[0], converted, width, height, colorModel.hasAlpha(), 5);
  }

  /**
   * Same 16-bit packing and row padding as fromPackedRaster, but it reads pixels through data
   * elements so any colour model works.
   */
  private static RasterImage fromGenericRaster16(Raster raster, ColorModel colorModel) {
    int width = raster.getWidth();
    int height = raster.getHeight();
    int scanLineStride = width * 2;
    int padBytes = scanLineStride % 4;
    padBytes = padBytes > 0 ? 4 - padBytes : 0;
    byte[] converted = new byte[scanLineStride * height + padBytes * height];
    boolean alpha = colorModel.hasAlpha();
    int p = 0;
    float factor = 31f / 255f;
    Object curPixel = raster.getDataElements(0, 0, null);
    for (int i = 0; i < height; i++) {
      for (int j = 0; j < width; j++) {
        raster.getDataElements(j, i, curPixel);
        short packed = (short)((((short)(colorModel.getRed(curPixel) * factor)) & 0x1f) << 5);
        packed = (short)((packed + (((short)(colorModel.getGreen(curPixel) * factor)) & 0x1f)) << 5);
        packed += (((short)(colorModel.getBlue(curPixel) * factor)) & 0x1f);
        converted[p++] = (byte)(packed >>> 8);
        converted[p++] = (byte)(packed & 0x00ff);
      }
      p += padBytes;
    }
    return new RasterImage(new RgbColor[0], converted, width, height, colorModel.hasAlpha(), 4);
  }

  /**
   * Shared logger for read failures and palette size warnings.
   */
  protected static Logger2 log = LogFactory2.getLog(ImageConverter.class);
}
