/*
 * A sound known only by location and provider: writing it loads the sound through the provider and
 * writes that sound's definition into this slot.
 */
package com.talvara;

import java.io.IOException;

/** Represents a sound object
 */
public class SoundResource extends SoundTag {

    protected SoundProvider font;

    protected String text;

    protected MediaKind format2;

    /**
     * Holds the constructor's in value, which getStartOffset returns; the constructor always
     * replaces the initial 0.
     */
    protected double endOffset = 0;

    /**
     * Holds out, which getEndOffset returns.
     */
    protected double startOffset = -1;

    public SoundResource(SoundProvider font, AudioCodec format, double in, double out, String text, MediaKind format2) throws IOException {
        super(format);
        this.font = font;
        this.text = text;
        this.format2 = format2;
        this.endOffset = in;
        this.startOffset = out;
    }

    public SoundProvider getOpener() {
        return font;
    }

    public String getLocation() {
        return text;
    }

    public MediaKind getMediaKind() {
        return format2;
    }

    /** The start offset, zero by default
     *
     * @return double the start offset
     */
    public double getStartOffset() {
        return endOffset;
    }

    /** The end offset, -1 by default
     *
     * @return double the end offset
     */
    public double getEndOffset() {
        return startOffset;
    }

    protected int writeDefinition(MovieOutput w, int slot, String name) throws IOException {
        // The sound is loaded anew on every write, and the slot is returned whatever the loaded
        // sound's writeDefinition returns.
        SoundTag romAllocator = this.font.loadSound( text, format2, endOffset, startOffset);
        romAllocator.writeDefinition(w, slot, name);
        return slot;
    }

    public Object accept(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
