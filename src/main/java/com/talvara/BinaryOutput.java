package com.talvara;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * SWF output: little-endian bytes, shorts and ints, most-significant-first bit fields, strings
 * ending in a zero byte, and zlib compression of everything after a given point.
 */
public class BinaryOutput {

    protected OutputStream out;
    protected DeflaterOutputStream deflater;
    protected long bytesWritten = 0;
    protected int bitBuffer = 0;
    protected int bitCount = 0;
    protected String encoding = Configuration.getInstance().getEncoding();

    public BinaryOutput(OutputStream out) {
        this.out = out;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** The number of bytes written so far, counted before compression. */
    public long getBytesWritten() {
        return bytesWritten;
    }

    /** The number of bits a signed field needs to hold the value, at least 1. */
    public static int signedBitLength(int value) {
        int v = value < 0 ? ~value : value;
        return 33 - Integer.numberOfLeadingZeros(v);
    }

    /** Writes the low n bits of a signed value. */
    public void writeBits(int n, int value) throws IOException {
        writeBitsLong(n, value);
    }

    /** Writes the low n bits of the value, most significant first. */
    public void writeBitsLong(int n, long value) throws IOException {
        for (int i = n - 1; i >= 0; i--) {
            bitBuffer = (bitBuffer << 1) | (int) ((value >>> i) & 1);
            bitCount++;
            if (bitCount == 8) {
                write(bitBuffer);
                bitBuffer = 0;
                bitCount = 0;
            }
        }
    }

    /** Writes out a partly filled bit byte, padded with zero bits. */
    public void flushBitBuffer() throws IOException {
        if (bitCount > 0) {
            int b = bitBuffer << (8 - bitCount);
            bitBuffer = 0;
            bitCount = 0;
            write(b);
        }
    }

    protected void write(int b) throws IOException {
        out.write(b);
        bytesWritten++;
    }

    public void writeByte(int value) throws IOException {
        flushBitBuffer();
        write(value & 0xFF);
    }

    public void writeShort(int value) throws IOException {
        flushBitBuffer();
        write(value & 0xFF);
        write((value >> 8) & 0xFF);
    }

    public void writeInt(long value) throws IOException {
        flushBitBuffer();
        out.write(toLittleEndianBytes(value));
        bytesWritten += 4;
    }

    public void writeBytes(byte[] bytes) throws IOException {
        flushBitBuffer();
        if (bytes != null) {
            out.write(bytes);
            bytesWritten += bytes.length;
        }
    }

    /** Writes the string in the current encoding, then a zero byte; null is written as empty. */
    public void writeString(String s) throws IOException {
        if (s != null) writeBytes(s.getBytes(encoding));
        writeByte(0);
    }

    /** Everything written after this call is zlib compressed. */
    public void enableCompression() throws IOException {
        flushBitBuffer();
        out.flush();
        deflater = new DeflaterOutputStream(out);
        out = deflater;
    }

    public void flush() throws IOException {
        flushBitBuffer();
        out.flush();
    }

    /** Ends the compressed part, if any, and closes the stream. */
    public void close() throws IOException {
        flushBitBuffer();
        if (deflater != null) {
            deflater.finish();
        }
        out.close();
    }

    /** The four bytes of a 32-bit value, low byte first. */
    public byte[] toLittleEndianBytes(long value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }
}
