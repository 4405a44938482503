/*
 * Reads an SWF file and reports it to a RawTagWriter. readHeader checks the signature, switches
 * the input to inflation for compressed files and reports the header through onFrame. readTags
 * then reads tag records and hands each record's code and bytes to the handler through writeChunk.
 * readFile runs the two in the required order; calling readTags alone assumes the input is already
 * past the header.
 */
package com.talvara;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an SWF document and sends header and tag events to the listening
 * RawTagWriter.
 * 
 */
public class TagReader {
    protected RawTagWriter tagHandler;
    protected SwfInputStream input;
    protected static Logger2 log;

    public TagReader(RawTagWriter h, InputStream i) {
        tagHandler = h;
        input = new SwfInputStream(i);
    }

    public TagReader(RawTagWriter h, SwfInputStream i) {
        tagHandler = h;
        input = i;
    }

    public void readFile() throws IOException {
        readHeader();
        readTags();
    }

    public void readTags() throws IOException {
        try {
            while (input.hasMore()) {
                int tag = readTag();

                // Tag code 0 ends the loop; otherwise reading stops once the input has no more
                // data.
                if (tag == 0)
                    break;
            }
        } catch (IOException ioe) {
            log.debug(
                    "Got serious IO error: input SWF is not correctly formatted so output may be compromised. Full Exception is:", ioe);
            // After an IO error the handler still receives a closing chunk with code 0 and no
            // data.
            tagHandler.writeChunk(0, false, null);
        }
    }

    public int readTag() throws IOException {
        int tagval = input.readUI16();
        // The top ten bits hold the tag code and the low six bits the length. For example, 67
        // gives code 1 and length 3, while 1215 gives code 18 and length 63, meaning the real
        // length follows as a 32-bit value.
        int code = tagval >> 6;
        int tagLen = tagval & 63;
        boolean isLong = tagLen == 63;
        long tagStart = input.getPosition();

        if (isLong) {
            long longLen = input.readUI32();

            // Lengths outside int range are rejected before the cast, since tagLen must fit an
            // int.
            if (longLen < 0 || longLen > Integer.MAX_VALUE) {
                throw new IOException(
                        new StringBuffer().append("Invalid tag length ").append(longLen).append(" for tag type:").append(code).toString());
            }

            tagLen = (int) longLen;
        }

        byte b[] = null;

        // Errors while reading or handling a tag body are logged, not rethrown, and the code is
        // still returned, so readTags keeps going.
        try {
            b = input.readBytes(tagLen);

            tagHandler.writeChunk(code, isLong, b);
        } catch (EOFException eofe) {
            log.error(
                    new StringBuffer().append("Incomplete tag block for tag type:").append(code).append(": Error : ").append(eofe.getMessage()).toString());

            if (b == null)
                log.error(
                        new StringBuffer().append("Tag length = ").append(tagLen).append(", Available length = ").append(input.getPosition() -
                                tagStart).toString());
        } catch (Exception e) {
            log.warn(
                    new StringBuffer().append("Exception found while processing tag :").append(code).toString(), e);
        }

        return code;
    }

    public void readHeader() throws IOException {
        int h1 = input.readUI8();
        boolean compressed = false;

        // signature "FWS", or "CWS" when compressed
        if ((h1 != 70 && h1 != 67) || input.readUI8() != 87 || input.readUI8() != 83)
            throw new IOException("Invalid SWF File Signature");

        int version = input.readUI8();
        long fileLenAdvertised = input.readUI32();

        if (h1 == 67) {
            compressed = true;
            // Inflation starts only after the eight uncompressed header bytes (signature, version
            // and length), so reading through the inflater begins with the frame rectangle.
            input.enableInflate();
        }

        Rect frameSize = new Rect(input);
        int frameRate;
        // Keeps only the high byte of the 16-bit value: 0x0C80 gives 12, and the low byte is
        // dropped.
        frameRate = input.readUI16() >> 8;

        int frameCount = input.readUI16();

        tagHandler.onFrame(version, fileLenAdvertised, frameSize.getXMax(),
                frameSize.getYMax(), frameRate, frameCount, compressed);
    }

    static {
        log = LogFactory2.getLog(TagReader.class);
    }
}
