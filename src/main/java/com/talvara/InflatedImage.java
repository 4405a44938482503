/*
 * Holds a lossless bitmap as compressed bytes and unpacks the palette and pixels only when one of
 * them is first asked for. Both getPixels and getPalette run inflate while pixels is still null.
 * writeDefinition never inflates; it emits the compressed bytes exactly as they were supplied.
 */
package com.talvara;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

/**
 * Lossless image whose palette and pixel data are inflated lazily from
 * compressed data.
 */
public class InflatedImage extends RasterImage {

  protected int colorCount;
  protected byte[] compressedData;

  public InflatedImage(byte[] rawData, int width, int height, boolean transparent,
      int bitmapFormat, int colorCount) {
    // Null palette and pixels are what make the first getter call inflate.
    super(null, null, width, height, transparent, bitmapFormat);
    this.compressedData = rawData;
    this.colorCount = colorCount;
  }

  public byte[] getPixels() {
    if (pixels == null) {
      inflate();
    }
    return pixels;
  }

  public RgbColor[] getPalette() {
    // Tests pixels, not palette. If the pixel read failed, pixels stays null and the next call
    // inflates again.
    if (pixels == null) {
      inflate();
    }
    return palette;
  }

  /**
   * Decompresses the palette and pixel data.
   */
  protected void inflate() {
    ByteArrayInputStream bais = new ByteArrayInputStream(compressedData);
    InflaterInputStream iis = new InflaterInputStream(bais);
    SwfInputStream sis = new SwfInputStream(iis);
    palette = new RgbColor[colorCount];
    // The stream holds colorCount colours first, RGBA when transparent and RGB otherwise.
    // Everything left over is pixel data.
    for (int i = 0; i < colorCount; i++) {
      try {
        palette[i] = transparent ? RgbColor.readRgba(sis) : RgbColor.readRgb(sis);
      } catch (IOException e) {
        SymbolDefinition.log.error("Error extracting colors from Lossless Image");
      }
    }
    try {
      pixels = sis.readAllBytes();
    } catch (IOException e) {
      SymbolDefinition.log.error("Error extracting data from Lossless Image");
    } finally {
      try { iis.close(); } catch (IOException e) { }
    }
  }

  protected int writeDefinition(MovieOutput writer, int index, String targetMode)
      throws IOException {
    SwfTagWriter cb = writer.getTagWriter();
    cb.tagDefineBitsLosslessData(index, bitmapFormat, width, height, colorCount, compressedData, transparent);
    return index;
  }

}
