/*
 * Stores images through a StreamProvider and loads them back. storeImage picks the output format
 * with chooseStorageFormat, builds a path through the provider, may first write an extra EXTERNAL
 * copy, and then writes the main copy through saveImage. saveImage sends SWF output to
 * renderToStream and EXTERNAL output to a writer chosen by image class. loadImage reads a stored
 * image back, choosing the decoder from the output format or the image type, and the two boolean
 * fields decide when the extra copy is made.
 */
package com.talvara;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageStore
  implements ImageProvider
{
  protected static Logger2 LOG;
  private StreamProvider repository;
  protected boolean storeLosslessExternal = true;
  protected boolean transcodeRaster = true;

  static {
    LOG = LogFactory2.getLog(ImageStore.class);
  }

  /**
   * Overrides both field defaults. storeLosslessExternal comes from the Configuration setting, and
   * transcodeRaster is always false here.
   */
  protected ImageStore(StreamProvider repositoryReference) {
    this.repository = repositoryReference;
    this.storeLosslessExternal = Configuration.getInstance().isStoreLosslessExternal();
    this.transcodeRaster = false;
  }

  public StreamProvider getRoot() {
    return this.repository;
  }

  public void setStoreLosslessExternal(boolean flag) {
    this.storeLosslessExternal = flag;
  }

  /**
   * JPEG2 images are kept as EXTERNAL files. Every other kind, LOSSLESS included, is wrapped in an
   * SWF movie.
   */
  public MediaKind chooseStorageFormat(MediaKind type) {
    if (type == MediaKind.JPEG2) {
      return MediaKind.EXTERNAL;
    }
    return MediaKind.SWF;
  }

  /**
   * SWF output is read back with ImageLoader whatever the source type. Otherwise the source type
   * picks the decoder. A null result means the image could not be read or its type has no decoder.
   */
  public BaseData loadImage(String url, MediaKind type, MediaKind outType)
    throws IOException
  {
    InputStream input = this.repository.openImageInput(url);
    if (outType == MediaKind.SWF) {
      ImageLoader loader = new ImageLoader();
      if (loader.loadImage(input, url)) {
        return loader.getImage();
      }
      LOG.warn(new StringBuffer().append("Cannot load image from repository: ").append(url).toString());
      return null;
    }if (type == MediaKind.JPEG2)
    {
      return new JpegImage(input);
    }
    if (type == MediaKind.LOSSLESS)
    {
      return decodeStream(input, url);
    }
    LOG.warn(new StringBuffer().append("No decoder available for images of type: ").append(type.toString()).toString());

    return null;
  }

  private BaseData decodeStream(InputStream input, String url) {
    return ImageConverter.readImage(input, url);
  }

  /**
   * Returns false only when an exception is thrown. An unknown type or image class is logged but
   * still counts as success. The output is also closed in the finally block, so it is closed when
   * writing fails.
   */
  private boolean saveImage(BaseData image, String url, MediaKind type) {
    OutputStream output = null;
    try {
      output = this.repository.createImageOutput(url, type);
      if (type == MediaKind.SWF)
        renderToStream(output, image);
      else if (type == MediaKind.EXTERNAL) {
        if ((image instanceof RasterImage))
          writeRaster(output, (RasterImage)image);
        else if ((image instanceof JpegImage))
          writeJpeg(output, (JpegImage)image);
        else if ((image instanceof JpegBitsImage))
          writeJpegWithTables(output, image);
        else if ((image instanceof AlphaJpegImage))
          writeJpegWithAlpha(output, (AlphaJpegImage)image);
        else
          LOG.warn(new StringBuffer().append("Unknown image type: ").append(type).toString());
      } else
        LOG.warn(new StringBuffer().append("Unknown image type: ").append(type).toString());

      return true;
    } catch (Exception e) {
      LOG.error("Cannot store user image", e);
    } finally {
      if (output != null) try { output.close(); } catch (IOException e) { LOG.error("Cannot store user image", e); }
    }
    return false;
  }

  /**
   * The image's own type picks the output format: a JPEG2 image gets an EXTERNAL path and any
   * other kind an SWF path. An extra EXTERNAL copy is written for a RasterImage when
   * storeLosslessExternal is set, or for a JpegBitsImage or AlphaJpegImage when transcodeRaster is
   * set. The returned LoadableImage points only at the main copy, and null means that copy was not
   * written.
   */
  public LoadableImage storeImage(BaseData image, String basePath)
  {
    MediaKind type = image.getMediaKind();
    MediaKind outType = chooseStorageFormat(type);
    String outUrl = this.repository.buildImagePath(image, basePath, type, outType);

    // Also keep a copy in the image's own encoding
    if ((this.transcodeRaster) && (((image instanceof JpegBitsImage)) || ((image instanceof AlphaJpegImage))) || ((this.storeLosslessExternal) && ((image instanceof RasterImage)))) {
      // The result of this save is ignored, so only the main save decides the return value.
      saveImage(image, this.repository.buildImagePath(image, basePath, type, MediaKind.EXTERNAL), MediaKind.EXTERNAL);
    }

    if (saveImage(image, outUrl, outType)) {
      return new LoadableImage(this, outUrl, type, outType);
    }
    return null;
  }

  public void renderToStream(OutputStream output, BaseData image)
    throws IOException
  {
    SwfWriter outputWrite = new SwfWriter(output);
    // The same SwfStreamWriter is later given to the emitter as both its timeline writer and its
    // tag writer.
    SwfStreamWriter swfRecord = new SwfStreamWriter(outputWrite);
    double scaleX = 1.0D;
    double scaleY = 1.0D;
    int width = image.getWidth();
    int height = image.getHeight();
    // Fit the image into an 800x600 movie
    if (width > 800) {
      // Each axis is scaled on its own. A 1600x300 image gets scaleX 0.5 and scaleY 1.0 and ends
      // at 800x300, so the aspect ratio changes when only one side is too large.
      scaleX = 800.0D / width;
      width = 800;
    }
    if (height > 600) {
      scaleY = 600.0D / height;
      height = 600;
    }
    TransformMatrix transformMatrix = new TransformMatrix();
    transformMatrix.setRotationScale(0.0D, 0.0D, scaleX, scaleY);
    Movie context = new Movie(width, height, 1, 4, new RgbColor(255, 0, 0));
    // The image is defined as a symbol first. The shape built from it at the fitted size is
    // defined as a second symbol, and that second symbol is the one placed.
    ShapeDefinition shape = ShapeBuilder.buildShape(context.getSymbolTable().defineSymbol(image), width, height);
    Symbol definedImage = context.getSymbolTable().defineSymbol(shape);

    Timeline tagList = context.getTimeline();
    // The single frame holds the placement of the shape with the scaling matrix. endFrame closes
    // that frame, and compact runs before the movie is written.
    tagList.getCurrentFrame().add(new PlaceCommand(definedImage, 1, transformMatrix, null));
    tagList.endFrame();
    tagList.compact();

    MovieOutput emitter = new MovieWriter();
    emitter.setTimelineWriter(swfRecord);
    emitter.setTagWriter(swfRecord);
    context.write(emitter);
    // saveImage closes this output again in its finally block.
    output.close();
  }

  protected void writeRaster(OutputStream output, RasterImage image)
    throws IOException
  {
    ImageConverter.writeImage(output, image);
  }

  private void writeJpeg(OutputStream output, ParsedBytes image) throws IOException
  {
    byte[] data = image.getData();
    LOG.info(new StringBuffer().append("Storing image of class:").append(image.getClass().toString()).toString());
    // Only a JpegImage is written. Any other image leaves the output empty, but the output is still
    // closed.
    if ((image instanceof JpegImage))
      output.write(JpegTableMerger.stripTables(data));
    output.close();
  }

  /**
   * Joins the two byte arrays of a JpegBitsImage into one buffer with JpegTableMerger.merge before
   * writing.
   */
  private void writeJpegWithTables(OutputStream output, BaseData image) throws IOException {
    JpegBitsImage data2 = (JpegBitsImage)image;
    byte[] buffer = JpegTableMerger.merge(data2.getData(), data2.getData2());
    LOG.info(new StringBuffer().append("Storing image of class:").append(image.getClass().toString()).toString());
    output.write(buffer);
    output.close();
  }

  private void writeJpegWithAlpha(OutputStream output, AlphaJpegImage image) throws IOException {
    byte[] data = image.getData();
    LOG.info(new StringBuffer().append("Storing image of class:").append(image.getClass().toString()).toString());
    output.write(JpegTableMerger.stripTables(data));
    output.close();
  }
}
