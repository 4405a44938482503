/*
 * Image media whose definition is written as a JPEG-tables tag from data2 followed by a
 * define-bits tag from the inherited data bytes.
 */
package com.talvara;

import java.io.IOException;

/** Holds raw image bytes together with an extra byte block.
 *
 */
public class JpegBitsImage extends ParsedBytes {

    protected byte[] data2;

    public JpegBitsImage(byte[] lossless, byte[] alphaMap) {
        super(lossless);
        this.data2 = alphaMap;
    }

    public MediaKind getMediaKind() {
        return MediaKind.JPEG_BITS;
    }

    public byte[] getData2() {
        return data2;
    }

    protected int writeDefinition(MovieOutput emitter, int slot, String name) throws IOException {
        SwfTagWriter writer = emitter.getTagWriter();
        // Tables go out before the bits tag, and data2 holds whatever array was passed as
        // alphaMap.
        writer.tagJpegTables(data2);
        writer.tagDefineBits( slot, data);
        return slot;
    }

    public Object accept(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
