package com.talvara;

import java.util.ArrayList;
import java.util.List;

/**
 * Extracts the segments from a JFIF image
 */
public class JpegSegmentReader
    implements JpegMarkers {

    /** JPEG image data. */
    private byte[] data = null;

    /** List of extracted marker segments. */
    private List segments = new ArrayList();

    /** Position within {@link #data data} array. */
    private int position = 0;

    /** Log. */
    protected static Logger2 LOG = LogFactory2.getLog(JpegSegmentReader.class);

    /**
     * Constructor.
     * @param bytes
     */
    public JpegSegmentReader(byte[] bytes)
    {
        this.data = bytes;
        try
        {
            parse();
        }
        catch (IndexOutOfBoundsException e)
        {
            LOG.error("Premature EOF in JPEG image");
        }
        this.data = null;
    }

    /**
     * Return the segment list
     * @return list of segments
     */
    public List getSegments()
    {
        return (segments);
    }

    /**
     * Read an unsigned byte from the data array
     * @return byte data value
     */
    private int readUnsignedByte()
    {
        int b = data[position++];
        if (b < 0)
            b += 256;
        return (b);
    }

    /**
     * Skip n bytes in the data array
     * @param n number of bytes to skip
     */
    private void skip(int n)
    {
        position += n;
    }

    /**
     * Read unsigned short value from the data stream
     * @return the value
     */
    private int readUnsignedShort()
    {
        return ((readUnsignedByte() << 8) + readUnsignedByte());
    }

    /**
     * Implementation of reading the modified FF
     * marker codes used to mark segment boundaries.
     *
     * @return the marker type code (one byte).
     */
    private int readMarker()
    {
        int discarded = 0;
        int c = readUnsignedByte();

        while (c != 0xFF)
        {
            discarded++;
            c = readUnsignedByte();
        }

        do
            c = readUnsignedByte();
        while (c == 0xFF);

        if (discarded != 0)
            LOG.error("Warning: garbage data found in JPEG file\n");
        return (c);
    }

    private byte[] readSegment()
    {
        int start = position - 2;
        int length = readUnsignedShort();

        if (length < 2)
        {
            LOG.error("Erroneous JPEG marker length");
        }

        length -= 2;
        skip(length);
        byte[] seg = new byte[length + 4];
        System.arraycopy(data, start, seg, 0, length + 4);
        return (seg);
    }

    /**
     * Read the scan data.
     */
    private byte[] readScanData()
    {
        int start = position - 2;

        position = data.length - 2;
        byte[] seg = new byte[position - start];
        System.arraycopy(data, start, seg, 0, position - start);
        return (seg);
    }

    private void parse()
    {
        while (position < data.length)
        {
            switch (readMarker())
            {
            case 0xD8: // SOI
                segments.add(JpegMarkers.SOI_MARKER);
                break;

            case 0xD9: // EOI
                segments.add(JpegMarkers.EOI_MARKER);
                break;

            case 0xDA: // SOS
                segments.add(readScanData());
                break;

            default:
                segments.add(readSegment());
                break;
            }
        }

    }

}
