package com.talvara;

/**
 * LoadableImage which takes another LoadableImage and supplies overriding height, width and spacing.
 */
public class LosslessImage extends LoadableImage {

    /**
     * Height override, -1 when the image's own height is used
     */
    protected int ascentOverride = -1;

    /**
     * Width override, -1 when the image's own width is used
     */
    protected int descentOverride = -1;

    /**
     * Spacing override
     */
    protected int spacing = -1;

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
     * @param ascent the height override
     * @param descent the width override
     * @param spacing the spacing override
     */
    public LosslessImage(LoadableImage source, int ascent, int descent, int spacing) {
        // Reuses the source's provider, resource id and both kinds, so this loads the same image
        // data; only height, width and spacing differ.
        super(source.loader, source.name, source.primaryType, source.secondaryType);
        ascentOverride = ascent;
        descentOverride = descent;
        this.spacing = spacing;
    }

    /**
     * Get the height of this image.
     * @return the height
     */
    public int getHeight() {
        // -1 means no override. Any other value, including 0, replaces the image's own height.
        if ( ascentOverride == -1 ) return super.getHeight();
        return ascentOverride;
    }

    /**
     * Get the width of this image.
     * @return the width
     */
    public int getWidth() {
        // The same rule as getHeight: only -1 falls back to the image's own width.
        if ( descentOverride == -1 ) return super.getWidth();
        return descentOverride;
    }

    /**
     *  Get the spacing override for this image
     */
    public int getSpacing() { return spacing; }

    public Object accept(Visitor v, Object arg) throws Exception { return v.visit(this, arg); }
}
