package com.talvara;

/**
 * Image held as its encoded JPEG bytes; the size is read from the JPEG frame header.
 */
public abstract class ParsedBytes extends BaseData {

    protected byte[] data;

    public ParsedBytes() {
    }

    public ParsedBytes(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return new JpegFrameReader(data).getWidth();
    }

    public int getHeight() {
        return new JpegFrameReader(data).getHeight();
    }
}
