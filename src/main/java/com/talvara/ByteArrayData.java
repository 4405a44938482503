package com.talvara;

/**
 * ByteArrayData holds a private copy of a block of binary data.
 */
public class ByteArrayData implements Tagged {
    /** Payload data */
    private byte[] data;

    /**
     * Construct the ByteArrayData from the given source
     * @param source - source data to copy
     */
    public ByteArrayData(byte[] source) {
        // A null source throws here, when its length is read.
        this(source, 0, source.length);
    }

    /**
     * Construct the ByteArrayData from a range of the given source
     * @param source - source data to copy
     * @param offset - offset from data start to use as begin
     * @param length - number of bytes to copy
     */
    public ByteArrayData(byte[] source, int offset, int length) {
        data = new byte[length];
        // Copying keeps later changes to source out of data. A negative length, or an offset and
        // length past the end, throws.
        System.arraycopy(source, offset, data, 0, length);
    }

    /**
     * Get the data represented by this Tagged object
     * @return byte[] - bytes of this object
     */
    public byte[] getData() {
        // Returns the internal array, so callers can change the stored bytes.
        return data;
    }
}
