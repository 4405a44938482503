package com.talvara;

import java.io.IOException;

/**
 * Implements Sound Tags
 * 
 */
public abstract class SoundTag extends SymbolDefinition {
    /** The sound format of this Sound tag */
    protected AudioCodec format;

    /**
     * Constructor taking a sound format
     * 
     * @param soundFormat
     *                sound format of this Sound Tag
     */
    public SoundTag(AudioCodec soundFormat) throws IOException {
        // Stores the format without checking it, so getFormat may return null.
        format = soundFormat;
    }

    /**
     * Returns the tag type of a Sound
     * 
     * @return the tag type constant corresponding to Sound
     */
    public SymbolType getKind() {
        // Every subclass reports SOUND unless it overrides this.
        return SymbolType.SOUND;
    }

    /**
     * Gets the sound format of this SoundTag
     * 
     * @return sound format of this SoundTag
     */
    public AudioCodec getFormat() {
        return format;
    }

    public void writeValue(MovieOutput handler, int version, String originalClassName) throws IOException {
        // Delegates with unchanged arguments, so the written bytes come entirely from
        // writeDefinition.
        writeDefinition(handler, version, originalClassName);
    }

    public Object accept(Visitor visitor, Object arg) throws Exception {
        // Visitor has no SoundTag overload, so this resolves to visit(SymbolDefinition, Object).
        return visitor.visit(this, arg);
    }
}
