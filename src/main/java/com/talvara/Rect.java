/*
 * Stores a rectangle's four coordinates and reads or writes them in packed bit form. The form is a
 * 5-bit field width followed by four signed fields of that width, in the order xMin, xMax, yMin,
 * yMax.
 */
package com.talvara;

import java.io.IOException;
import java.io.Serializable;

/**
 * A rectangle as stored in SWF data.
 */
public class Rect implements Serializable
{
    protected int nbits = -1; // computed lazily when not read from a stream
    protected int xMin;
    protected int yMin;
    protected int xMax;
    protected int yMax;

    public int getYMax()
    {
        return yMax;
    }

    public int getXMax()
    {
        return xMax;
    }

    public int getYMin()
    {
        return yMin;
    }

    public int getXMin()
    {
        return xMin;
    }

    public Rect(int xMin, int yMin, int xMax, int yMax)
    {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
    }

    public Rect(SwfInputStream input)
        throws IOException
    {
        input.resetBits();
        // The width is read first because it decides how many bits each value takes; keeping it in
        // nbits means a rect read from a stream is written back with the same width.
        nbits = (int) input.readUBits(5);
        xMin = input.readSBits(nbits);
        xMax = input.readSBits(nbits);
        yMin = input.readSBits(nbits);
        yMax = input.readSBits(nbits);
    }

    public Rect()
    {
        this(0, 0, 11000, 8000);
    }

    protected int computeNBits()
    {
        // Takes the widest signed length among the four values, so every one fits. The result is
        // cached, so it is computed only once.
        if (nbits == -1)
        {
            int maxSize = BinaryOutput.signedBitLength(xMin);
            int val = BinaryOutput.signedBitLength(xMax);
            if (maxSize < val)
                maxSize = val;
            val = BinaryOutput.signedBitLength(yMin);
            if (maxSize < val)
                maxSize = val;
            val = BinaryOutput.signedBitLength(yMax);
            if (maxSize < val)
                maxSize = val;
            nbits = maxSize;
        }
        return nbits;
    }

    public long getByteSize()
    {
        // For example, 15-bit fields give 5 + 60 = 65 bits, which rounds up to 9 bytes.
        int bits = 5 + (computeNBits() * 4);
        long byteSize = bits / 8;
        if (byteSize * 8 < bits)
            byteSize++;
        return byteSize;
    }

    public void writeTo(BinaryOutput output)
        throws IOException
    {
        output.flushBitBuffer();
        output.writeBitsLong(5, computeNBits());
        // Uses nbits directly, since computeNBits on the line above has already set it.
        output.writeBits(nbits, xMin);
        output.writeBits(nbits, xMax);
        output.writeBits(nbits, yMin);
        output.writeBits(nbits, yMax);
        output.flushBitBuffer(); // aligns the stream at the next byte boundary
    }

    public String toString()
    {
        return "Rect bitsize=" + nbits + " (" + xMin + "," + yMin + ")-(" + xMax + "," + yMax + ")";
    }
}
