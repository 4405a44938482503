/*
 * Tests JpegTableMerger by building real JPEGs with ImageIO, cutting them apart with
 * JpegSegmentReader, and checking what merge and stripTables return. The checks cover marker
 * order, byte equality and whether ImageIO can decode the result. split produces the two inputs a
 * table-less movie would hold: a table stream bracketed by SOI and EOI, and an image stream with
 * every other segment. types reduces a result to its marker codes, so tests compare structure
 * rather than exact bytes.
 */
package com.talvara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * JPEG data in a movie comes as a table stream (DQT/DHT) plus images without tables, or as one
 * array holding both streams. The merger joins and normalises them.
 */
public class JpegTableMergerTest {

    /**
     * Marker codes as they appear in the second byte of a segment; SOI (0xD8) and EOI (0xD9) are
     * written as literals in the tests.
     */
    private static final int DQT = 0xDB, DHT = 0xC4, SOF0 = 0xC0, SOS = 0xDA;

    /**
     * Encodes a synthetic RGB picture of the given size through ImageIO, so every test starts from
     * a complete file carrying its own quantisation and Huffman tables.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The colour varies with x and y so the encoder has real content; for the widest image, 33
        // pixels, red reaches 32 × 7 = 224 and stays within its byte.
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, (x * 7) << 16 | (y * 5) << 8 | 0x40);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    /**
     * Each segment array begins with the 0xFF prefix, so byte 1 is the marker code, masked to an
     * unsigned value such as 0xDB rather than -37.
     */
    private static int type(byte[] segment) {
        return segment[1] & 0xff;
    }

    /**
     * Concatenates segment arrays in list order; no markers or lengths are added, so the result is
     * only as valid as the segments and their order.
     */
    private static byte[] join(List segments) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < segments.size(); i++) {
            byte[] s = (byte[]) segments.get(i);
            out.write(s, 0, s.length);
        }
        return out.toByteArray();
    }

    /** Splits a full JPEG into a table stream (SOI DQT.. DHT.. EOI) and an image without tables. */
    private static byte[][] split(byte[] full) {
        // Tables keep their original order, with an SOI put in front of them and an EOI after;
        // every other segment stays in the image stream in order, so that stream holds no DQT or
        // DHT.
        List segments = new JpegSegmentReader(full).getSegments();
        List tables = new ArrayList();
        List image = new ArrayList();
        tables.add(JpegMarkers.SOI_MARKER);
        for (int i = 0; i < segments.size(); i++) {
            byte[] s = (byte[]) segments.get(i);
            if (type(s) == DQT || type(s) == DHT) tables.add(s);
            else image.add(s);
        }
        tables.add(JpegMarkers.EOI_MARKER);
        return new byte[][] { join(tables), join(image) };
    }

    /**
     * Marker codes of the segments in order, boxed as Integers so that List.equals and indexOf
     * compare structure.
     */
    private static List types(byte[] data) {
        List segments = new JpegSegmentReader(data).getSegments();
        List types = new ArrayList();
        for (int i = 0; i < segments.size(); i++) types.add(Integer.valueOf(type((byte[]) segments.get(i))));
        return types;
    }

    /**
     * ImageIO.read returns null when no reader accepts the data, which the tests then meet as an
     * assertNotNull failure or a NullPointerException.
     */
    private static BufferedImage decode(byte[] data) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(data));
    }

    @Test
    public void mergePutsQuantTablesBeforeTheFrameAndHuffmanTablesBeforeTheScan() throws Exception {
        byte[][] parts = split(jpeg(33, 17));
        // merge takes the image stream first and the table stream second.
        byte[] merged = JpegTableMerger.merge(parts[1], parts[0]);

        List types = types(merged);
        // Only the segment just before the first SOF0 and the one just before the first SOS are
        // checked; a sequence D8, DB, C0, C4, DA passes, while DHT directly before SOF0 would
        // fail.
        int sof = types.indexOf(Integer.valueOf(SOF0));
        int sos = types.indexOf(Integer.valueOf(SOS));
        assertEquals(DQT, ((Integer) types.get(sof - 1)).intValue());
        assertEquals(DHT, ((Integer) types.get(sos - 1)).intValue());
        assertEquals(0xD8, ((Integer) types.get(0)).intValue());

        // Decoding with ImageIO shows the merged stream is a usable JPEG that keeps the 33 × 17
        // size.
        BufferedImage image = decode(merged);
        assertNotNull(image);
        assertEquals(33, image.getWidth());
        assertEquals(17, image.getHeight());
    }

    @Test
    public void mergeReplacesTablesAlreadyInTheImage() throws Exception {
        byte[] full = jpeg(8, 8);
        byte[][] parts = split(full);
        // Here the image still holds its own tables; matching the marker list of a merge into the
        // table-free part shows the old DQT and DHT segments were replaced, not kept alongside the
        // new ones.
        byte[] merged = JpegTableMerger.merge(full, parts[0]);
        // each table segment of the table stream appears once, not twice
        assertEquals(types(JpegTableMerger.merge(parts[1], parts[0])), types(merged));
    }

    @Test
    public void mergeWithoutTablesGivesTheImageUnchanged() throws Exception {
        byte[][] parts = split(jpeg(8, 8));
        // A table stream of only SOI and EOI contributes no tables.
        byte[] noTables = new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 };
        // assertSame requires the very same array object back, not an equal copy.
        assertSame(parts[1], JpegTableMerger.merge(parts[1], noTables));
    }

    @Test
    public void stripTablesJoinsTableAndImageStreamsIntoOneJpeg() throws Exception {
        byte[][] parts = split(jpeg(20, 10));
        // Table stream followed by image stream in one array, the combined form the class comment
        // describes.
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(parts[0]);
        both.write(parts[1]);

        byte[] single = JpegTableMerger.stripTables(both.toByteArray());

        List types = types(single);
        // The result must start with SOI, end with EOI and hold exactly one SOI, so the table
        // stream's own SOI has been dropped.
        assertEquals(Integer.valueOf(0xD8), types.get(0));
        assertEquals(Integer.valueOf(0xD9), types.get(types.size() - 1));
        assertEquals(1, countOf(types, 0xD8));
        assertEquals(20, decode(single).getWidth());
    }

    @Test
    public void stripTablesDropsTheLeadingEndStartPair() throws Exception {
        byte[] full = jpeg(12, 6);
        byte[] prefixed = new byte[full.length + 4];
        // The four prefix bytes form an EOI marker followed by an SOI marker ahead of a complete
        // JPEG.
        prefixed[0] = (byte) 0xFF; prefixed[1] = (byte) 0xD9; prefixed[2] = (byte) 0xFF; prefixed[3] = (byte) 0xD8;
        System.arraycopy(full, 0, prefixed, 4, full.length);

        // Removing that leading pair must leave the original file byte for byte.
        assertArrayEquals(full, JpegTableMerger.stripTables(prefixed));
    }

    @Test
    public void imageSizeComesFromTheFrameHeaderEvenWithoutTables() throws Exception {
        byte[][] parts = split(jpeg(33, 17));
        // JpegImage gets the table-free stream, so width and height have to come from the frame
        // header alone.
        JpegImage image = new JpegImage(parts[1]);
        assertEquals(33, image.getWidth());
        assertEquals(17, image.getHeight());
    }

    /**
     * Counts how often one marker code occurs in a list built by types.
     */
    private static int countOf(List types, int type) {
        int n = 0;
        for (int i = 0; i < types.size(); i++) if (((Integer) types.get(i)).intValue() == type) n++;
        return n;
    }
}
