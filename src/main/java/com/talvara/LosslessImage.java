package com.talvara;

/**
 * LoadableImage which takes another LoadableImage and supplies overriding height, width and bitmapFormat.
 */
public class LosslessImage extends LoadableImage {

    /**
     * Height override, -1 when the image's own height is used
     */
    protected int heightOverride = -1;

    /**
     * Width override, -1 when the image's own width is used
     */
    protected int widthOverride = -1;

    /**
     * Bitmap format of the lossless image (3, 4 or 5)
     */
    protected int bitmapFormat = -1;

    /**
     * Constructor.
     * @param provider valid ImageProvider
     * @param resourceId the key for the binary image data
     * @param kind image type code
     * @param anotherKind second image type code
     */
    public LosslessImage(ImageProvider provider, String resourceId, MediaKind kind, MediaKind anotherKind) {
        super(provider, resourceId, kind, anotherKind);
    }

    /**
     * Constructor.
     * @param source underlying LoadableImage
     * @param height the height override
     * @param width the width override
     * @param bitmapFormat the bitmapFormat override
     */
    public LosslessImage(LoadableImage source, int height, int width, int bitmapFormat) {
        // Reuses the source's provider, resource id and both kinds, so this loads the same image
        // data; only height, width and bitmapFormat differ.
        super(source.loader, source.name, source.primaryType, source.secondaryType);
        heightOverride = height;
        widthOverride = width;
        this.bitmapFormat = bitmapFormat;
    }

    /**
     * Get the height of this image.
     * @return the height
     */
    public int getHeight() {
        // -1 means no override. Any other value, including 0, replaces the image's own height.
        if ( heightOverride == -1 ) return super.getHeight();
        return heightOverride;
    }

    /**
     * Get the width of this image.
     * @return the width
     */
    public int getWidth() {
        // The same rule as getHeight: only -1 falls back to the image's own width.
        if ( widthOverride == -1 ) return super.getWidth();
        return widthOverride;
    }

    /**
     *  Get the bitmapFormat override for this image
     */
    public int getBitmapFormat() { return bitmapFormat; }

    public Object accept(Visitor v, Object arg) throws Exception { return v.visit(this, arg); }
}
