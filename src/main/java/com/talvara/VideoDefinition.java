package com.talvara;

/**
 * Base of the video definitions: frame count, size and codec.
 */
public abstract class VideoDefinition extends SymbolDefinition {

    /** The number of frames. */
    protected int format;
    protected int width;
    protected int height;
    protected int codec;

    public VideoDefinition(int numFrames, int width, int height, int codec) {
        this.format = numFrames;
        this.width = width;
        this.height = height;
        this.codec = codec;
    }

    public SymbolType getKind() {
        return SymbolType.VIDEO;
    }

    public int getNumFrames() { return format; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
