/*
 * Stand-in for com.sun.media.jai.codec.PNGEncodeParam (JAI codec, served by no Maven registry).
 * Only what the project calls; the work is done through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;

/**
 * PNG encoding parameters. The stand-in keeps javax.imageio's defaults, so it holds nothing.
 */
public class PNGEncodeParam {

  public static PNGEncodeParam getDefaultEncodeParam(RenderedImage im) {
    return new PNGEncodeParam();
  }
}
