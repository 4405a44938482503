/*
 * Little-endian reader for a binary movie stream. It offers byte-aligned integer, float, double
 * and string reads, plus a bit reader that takes packed fields most significant bit first. Integer
 * and string reads clear any pending bits, so a run of bit fields ends at the next such read.
 * position counts the bytes consumed along every read path. enableInflate swaps in a
 * zlib-inflating source partway through the stream, and strings decode with the configured
 * encoding unless setEncoding overrides it.
 */
package com.talvara;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.InflaterInputStream;

public class SwfInputStream {
    private static Logger2 log;
    protected InputStream input;
    /**
     * The count of bytes consumed so far, which getPosition reports.
     */
    protected long position = 0L;
    /**
     * bitBuffer holds the unread low bitsLeft bits of the current byte, and they are taken from
     * the highest unread bit down.
     */
    protected int bitBuffer, bitsLeft;
    protected static String defaultEncoding;
    protected String encoding;

    static {
        log = LogFactory2.getLog(SwfInputStream.class);

        // Read once for the class, so every new stream starts with the configured encoding.
        defaultEncoding = Configuration.getInstance().getEncoding();
    }


    /** Creates a new instance of SwfInputStream */
    public SwfInputStream(InputStream input) {
        encoding = defaultEncoding;
        this.input = input;
        resetBits();
    }

    public SwfInputStream(byte[] data) {
        this(new ByteArrayInputStream(data));
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Pending bits are dropped because the byte source changes. From here on, position counts the
     * inflated bytes.
     */
    public void enableInflate() {
        input = new InflaterInputStream(input);
        resetBits();
    }

    /**
     * Reads one byte at a time until a zero byte appears. The zero is consumed and counted but not
     * returned. At end of input, the bytes read so far come back without an error.
     */
    protected byte[] readNullTerminatedBytes() throws IOException {
        resetBits();
        byte[] temp = new byte[2048];
        int i;
        for (i = 0; input.read(temp, i, 1) == 1; ++i) {
            ++position;
            if (temp[i] == 0) {
                byte[] name = new byte[i];
                System.arraycopy(temp, 0, name, 0, i);
                return name;
            }
            // The last slot was just filled, so the buffer grows by 2048 and slot i+1 exists for
            // the next read.
            if (i + 1 == temp.length) {
                byte[] newTemp = new byte[temp.length + 2048];
                System.arraycopy(temp, 0, newTemp, 0, i + 1);
                temp = newTemp;
            }
        }

        byte[] name = new byte[i];
        System.arraycopy(temp, 0, name, 0, i);
        return name;
    }

    public String readString() throws IOException {
        byte[] temp = readNullTerminatedBytes();
        String decodedResult;
        try {
            decodedResult = new String(temp, 0, temp.length, encoding);
        } catch (UnsupportedEncodingException e) {
            log.error("Unsupported Encoding format:" + encoding + ", Using Default String 'Error'");
            decodedResult = "Error";
        }
        return decodedResult;
    }

    /**
     * Stops as soon as available() reports 0 or a read returns no bytes, so the result is what the
     * stream offers at that moment.
     */
    public byte[] readAllBytes() throws IOException {
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        int count = input.available();
        byte[] buffer = new byte[2048];
        while (count > 0) {
            count = input.read(buffer, 0, buffer.length);
            if (count > 0) {
                temp.write(buffer, 0, count);
                count = input.available();
            }
        }
        byte[] bytes = temp.toByteArray();
        position += bytes.length;
        return bytes;
    }

    /**
     * Loops because a single read may return fewer bytes than asked. At end of input, the bytes
     * already read are still added to position before the EOFException. A len of 0 returns an
     * empty array without reading.
     */
    public byte[] readBytes(int len) throws IOException {
        byte[] temp = new byte[len];
        if (len > 0) {
            // This local position shadows the field, which is why the field is reached as
            // this.position.
            int count,
                    position = 0;
            while (position < len) {
                count = input.read(temp, position, len - position);
                if (count < 0) {
                    this.position += position;
                    throw new EOFException("read(count)");
                }
                position += count;
            }
            this.position += position;
        }
        return temp;
    }

    public void resetBits() {
        bitBuffer = 0;
        bitsLeft = 0;
    }

    public long getPosition() {
        return position;
    }

    /**
     * Assembles count bits across byte boundaries. Example: count 10 with a fresh byte 0xAB gives
     * shift 2, so the byte fills bits 9 to 2 (0x2AC). The next byte, 0xCD, is then fetched, and
     * its top two bits (0xCD >> 6 = 3) complete 0x2AF, leaving 6 bits of 0xCD. A count of 0
     * returns 0 and reads nothing.
     */
    public long readUBits(int count) throws IOException {
        if (count == 0)
            return 0;

        int need = count, shift;
        long buffer = 0;
        if (bitsLeft == 0) {
            bitBuffer = readUI8();
            bitsLeft = 8;
        }

        while ((shift = need - bitsLeft) > 0) {
            buffer |= bitBuffer << shift;
            need -= bitsLeft;

            bitBuffer = readUI8();
            bitsLeft = 8;
        }

        buffer |= bitBuffer >> -shift;
        bitsLeft -= need;
        // Keeps only the unread low bits so that the next right shift picks the correct ones. When
        // bitsLeft reaches 0, this clears the buffer.
        bitBuffer &= (0xFF >> (8 - bitsLeft));
        return buffer;
    }

    /**
     * Clears pending bits, so a byte read after a bit field starts at the next whole byte and the
     * rest of the partly used byte is skipped.
     */
    public int readUI8() throws IOException {
        resetBits();
        int t = input.read();
        if (t < 0)
            throw new EOFException("readUI8()");
        ++position;
        return t;
    }

    public int readUI16() throws IOException {
        resetBits();
        int temp = readUI8();
        // Low byte first: 0x34 followed by 0x12 gives 0x1234.
        return (temp + (readUI8() << 8));
    }

    public short readSI16() throws IOException {
        resetBits();
        int lsb = readUI8();
        byte[] temp = new byte[1];
        // The high byte is read as a signed Java byte, so its sign carries into the result: 0xFE
        // followed by 0xFF gives -2.
        if (input.read(temp) < 1)
            throw new EOFException("readSI16()");
        ++position;
        return (short) ((temp[0] << 8) + lsb);
    }

    public long readUI32() throws IOException {
        resetBits();
        // Each later byte is widened to long before shifting, so a top byte of 0x80 or more still
        // gives a positive result up to 2^32 - 1.
        return readUI8() + ((long) readUI8() << 8)
                + ((long) readUI8() << 16) + ((long) readUI8() << 24);
    }

    public int readSBits(int count) throws IOException {
        long unsigned = readUBits(count);
        // Sign-extends from the top bit of the field: readSBits(4) on bits 1110 reads 14, and
        // OR-ing in -1L << 4 gives -2.
        if ((unsigned & (1L << count - 1)) != 0)
            unsigned |= -1L << count;
        return (int) unsigned;
    }

    public int readSI32() throws IOException {
        resetBits();
        int b1 = readUI8();
        int b2 = readUI8();
        int b3 = readUI8();
        // As in readSI16, the fourth byte is signed, so it supplies the sign of the assembled
        // two's-complement value.
        byte[] temp = new byte[1];
        if (input.read(temp) < 1)
            throw new IOException("Unexpected end of input");
        ++position;
        return (temp[0] << 24) + (b3 << 16) + (b2 << 8) + b1;
    }

    public float readFloat() throws IOException {
        // Reinterprets the four little-endian bytes as IEEE 754 single-precision bits.
        return Float.intBitsToFloat(readSI32());
    }

    public double readDouble() throws IOException {
        byte[] temp = readBytes(8);
        byte[] translate = new byte[8];
        // The double is stored as two 32-bit words, high word first, each little-endian. Reversing
        // each word gives the big-endian order that DataInputStream reads.
        translate[0] = temp[3];
        translate[1] = temp[2];
        translate[2] = temp[1];
        translate[3] = temp[0];
        translate[4] = temp[7];
        translate[5] = temp[6];
        translate[6] = temp[5];
        translate[7] = temp[4];
        // Use the ByteArrayInput and DataInput streams to do the conversion
        ByteArrayInputStream in = new ByteArrayInputStream(translate);
        DataInputStream d = new DataInputStream(in);
        return d.readDouble();
    }

    public boolean hasMore() throws IOException {
        // True only while the stream reports bytes readable without blocking.
        if (input.available() > 0)
            return true;
        return false;
    }
}
