/*
 * A decoded bitmap holding palette, pixel bytes, size, transparency and a bitmap format code,
 * written as a lossless bitmap definition.
 */
package com.talvara;

import java.io.IOException;

/** Represents a decoded image
 *
 */
public class RasterImage extends BaseData {
    protected byte[] pixels;

    /**
     * Palette entries given alongside the pixel bytes; they go to the tag writer unchanged.
     */
    protected RgbColor[] palette;

    protected int width;

    protected int height;

    protected boolean transparent;

    /**
     * Format code passed straight through to the writer; it is neither checked nor used here.
     */
    protected int bitmapFormat;

    /**
     * The arrays are stored as given, not copied, so later changes by the caller appear in the
     * written tag.
     */
    public RasterImage( RgbColor[] palette, byte[] pixels, int width, int height, boolean transparent, int bitmapFormat) {
        super();
        this.palette = palette;
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.transparent = transparent;
        this.bitmapFormat = bitmapFormat;
    }

    public MediaKind getMediaKind() {
        return MediaKind.LOSSLESS;
    }

    /**
     * Returns the stored array itself, so writing to it alters this image.
     */
    public byte[] getPixels() {
        return pixels;
    }

    public RgbColor[] getPalette() {
        return palette;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public int getBitmapFormat() {
        return bitmapFormat;
    }

    /**
     * Transparent images use tagDefineBitsLossless2 and others tagDefineBitsLossless; both receive
     * bitmapFormat, and slot is returned unchanged.
     */
    protected int writeDefinition(MovieOutput emitter, int slot, String name) throws IOException {
        SwfTagWriter writer = emitter.getTagWriter();
        if(transparent) {
            writer.tagDefineBitsLossless2( slot, bitmapFormat, width, height, palette, pixels );
        } else {
            writer.tagDefineBitsLossless( slot, bitmapFormat, width, height, palette, pixels );
        }
        return slot;

    }
    public Object accept(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }

}
