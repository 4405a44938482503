/*
 * Holds the JPEG bytes in the inherited data field and the alpha bytes beside them, and writes
 * both in one DefineBitsJpeg3 tag when the movie is emitted.
 */
package com.talvara;

import java.io.IOException;

/**
 * JPEG image with a separate alpha channel.
 */
public class AlphaJpegImage extends ParsedBytes {

    protected byte[] alphaData;

    public AlphaJpegImage(byte[] imageData, byte[] alphaData) {
        super(imageData);
        this.alphaData = alphaData;
    }

    public MediaKind getMediaKind() {
        return MediaKind.JPEG3;
    }

    public byte[] getImageData() {
        return data;
    }

    public byte[] getAlphaData() {
        return alphaData;
    }

    /**
     * The slot passed in is returned as the written id, and the name is not used.
     */
    protected int writeDefinition(MovieOutput emitter, int slot, String name) throws IOException {
        emitter.getTagWriter().tagDefineBitsJpeg3(slot, data, alphaData);
        return slot;
    }

    public Object accept(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
