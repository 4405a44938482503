package com.talvara;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Class which can merge the table segments of a JPEG tables stream into JPEG image data,
 * and join JPEG data holding a table stream and an image stream into one JPEG.
 *
 */
public class JpegTableMerger implements JpegMarkers  {




    private static class TableHolder {
        // Contains the Huffman table segments
        protected List huffmanTables;

        // Contains the quantization table segments
        protected List quantTables;

        protected TableHolder()  {
            huffmanTables = new ArrayList();
            quantTables = new ArrayList();
        }

    }
    /**
     * Logger for this class
     */
    protected static Logger2 log;

    /**
     * If the table data has no DQT or DHT segment, iData is returned unchanged.
     */
    public static byte[] merge(byte[] iData, byte[] tData) {
        byte[] data = iData;
        // Truncated data gives an empty list, not null. A truncated image with valid tables
        // therefore merges to an empty array.
        List imgSegs = splitSegments(iData);
        List tableSegs = splitSegments(tData);
        if ((imgSegs != null) && (tableSegs != null)) {
            List jpegSegs = insertTables(imgSegs, tableSegs);
            if (jpegSegs != null) {
                data = concatenate(jpegSegs);
            }
        }
        return data;
    }


    /**
     * Splits the JPEG image byte array into a List of byte arrays where each byte array is a JPEG marker
     * segment.  Returns an empty list if the data ends prematurely.
     */
    private static List splitSegments(byte[] data) {
        Object error = null;

        List segs;
        try {
            JpegSegmentReader reader = new JpegSegmentReader(data);
            segs = reader.getSegments();
        }
        catch (IndexOutOfBoundsException e) {
               log.error("Premature EOF in JPEG image");
            segs = new ArrayList();
        }
        return segs;
    }


    /**
     * Inserts the table segments in tableSegs into the image segments in imgSegs, and returns the resulting
     * list, or null if tableSegs holds no tables.
     */
    private static List insertTables(List imgSegs, List tableSegs) {

        TableHolder tables = findTables(tableSegs);
        if (tables == null) {
            log.error("No table found");
            return null;
        }

        List jpegSegs = new ArrayList();
        // Tables from the table stream replace any in the image: quantization tables go before
        // each start-of-frame, Huffman tables before each start-of-scan.
        for (int i = 0; i < imgSegs.size(); i++) {
            byte[] imgSeg = (byte[]) imgSegs.get(i);
            switch (markerType(imgSeg)) {
                // Start-of-frame markers
                case 192:
                case 193:
                case 194:
                case 195:
                case 197:
                case 198:
                case 199:
                case 201:
                case 202:
                case 203:
                case 205:
                case 206:
                case 207:

                    // Add all the quantization tables
                    jpegSegs.addAll(tables.quantTables);
                    // Add the SOF segment
                    jpegSegs.add(imgSeg);
                    break;

                // DHT and DQT markers
                case 196:
                case 219:
                    // Do nothing.
                    break;

                // SOS marker
                case 218:
                    // Add all the Huffman tables
                    jpegSegs.addAll(tables.huffmanTables);
                    // Add the SOS segment
                    jpegSegs.add(imgSeg);
                    break;

                default:
                    jpegSegs.add(imgSeg);
                    break;
            }
        }
        return jpegSegs;
    }


    /** 
     * Returns the quantization (DQT) and Huffman (DHT) table segments, or null if there are none
     */
    private static TableHolder findTables(List tableSegs) {
        // Finding either table type is enough; a stream holding only DQT still counts as found.
        boolean found = false;

        TableHolder tables = new TableHolder();
        for (int i = 0; i < tableSegs.size(); i++) {
            byte[] seg = (byte[]) tableSegs.get(i);
            int type = markerType(seg);
            if (type == 219) {
                tables.quantTables.add(seg);
                found = true;
            }
            else if (type == 196) {
                tables.huffmanTables.add(seg);
                found = true;
            }
        }
        if (!found) tables = null;
        return tables;
    }

    /**
     * Helper function that extracts the marker type from a segment
     */
    private static int markerType(byte[] seg) {
        // The marker code is the second byte of a segment, so a segment must be at least two bytes
        // long. Bytes are signed: 0xDB reads as -37, and -37 + 256 = 219.
        int type = seg[1];
        if (type < 0) type += 256;
        return type;
    }

    private static byte[] concatenate(List a) {
        // Two passes: sum the lengths, then copy. For example, segments of 2, 18 and 4 bytes give
        // a 24-byte array, copied at offsets 0, 2 and 20.
        int total = 0;
        for (int i = 0; i < a.size(); i++) {
            total += ((byte[]) a.get(i)).length;
        }
        byte[] result = new byte[total];
        total = 0;
        for (int i = 0; i < a.size(); i++) {
            byte[] part = (byte[]) a.get(i);
            System.arraycopy(part, 0, result, total, part.length);
            total += part.length;
        }
        return result;
    }

    /**
     * Joins the table and image streams of JPEG data into one JPEG: one SOI and EOI pair, and the
     * data's own DQT and DHT segments kept before the frame and scan, as a stored JPEG needs them.
     */
    public static byte[] stripTables(byte[] iData) {
        byte[] data = iData;
        List imgSegs = splitSegments(iData);
        // Empty or unparsable data is returned unchanged.
        if (imgSegs != null && !imgSegs.isEmpty()) {
            List jpegSegs = removeTables(imgSegs);
            if (jpegSegs != null) {
                data = concatenate(jpegSegs);
            }
        }
        return data;
    }

    private static List removeTables(List imgSegs) {
        List result = imgSegs;
        if (markerType((byte[]) imgSegs.get(0)) == 217) {
            // Data starting with an EOI marker: drop the first two segments
            result = imgSegs.subList(2, imgSegs.size());
        }
        else {
            // Remove any SOI and EOI markers
            for (ListIterator i = imgSegs.listIterator(); i.hasNext(); ) {
                byte[] imgSeg = (byte[]) i.next();
                switch (markerType(imgSeg)) {
                    case 216:
                    case 217:
                        i.remove();
                        break;
                    default:
                        break;
                }
            }
            // Passing the same list twice gathers its own DQT and DHT segments and places them
            // just before each SOF and SOS. A null result means no tables were found, and
            // stripTables then returns the input unchanged.
            result = insertTables(imgSegs, imgSegs);
            if (result != null) {
                // The list from insertTables is a new ArrayList, so SOI can be added at the front
                // and EOI at the end.
                result.add(0, JpegMarkers.SOI_MARKER);
                result.add(JpegMarkers.EOI_MARKER);
            }
        }
        return result;
    }

    static
    {
      log = LogFactory2.getLog(JpegTableMerger.class);
    }
}
