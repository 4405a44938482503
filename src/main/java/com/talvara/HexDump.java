package com.talvara;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This is a crude tool for outputting the contents of a byte[]
 * in hex and an quasi-ascii format.
 */
public class HexDump {
    /**
     * Dump the given byte [] range into the given String. 
     * @param data [] - data to dump
     * @param base - base offset - printed next to dump for convenience
     * @param label - label printed out in front of every line - can be null
     * @return String result
     * @see #dump(PrintWriter, byte[], long, String, boolean)
     */
    public static String dumpToString(byte data[], long base, String label) {
        StringWriter writer = new StringWriter();
        // Autoflush is on, so each println reaches the StringWriter before toString reads it.
        dump(new PrintWriter(writer, true), data, base, label,false);
        return writer.toString();
    }
    /**
     * Dump the given byte to a specific PrintWriter
     * @param out - PrintWriter for output
     * @param data - bytes to dump
     * @param base - base offset of data
     * @param label - label printed before every line of dump
     * @param binary - whether to also print each byte in binary
     */    
    public static void dump(PrintWriter out, byte data[], long base, String label, boolean binary) 
    {
        // Null data prints nothing instead of throwing.
        if(data == null) 
            return;
        dumpRange(out,data,0,data.length,base,label,binary);
    }

    /** Dump a range of bytes to output
     * @param out - data stream to write to
     * @param data - array of bytes to dump
     * @param start - start index to dump
     * @param length - number of bytes to dump
     * @param base - base offset of byte[] array
     * @param label - label printed before every line of dump
     * @param binary - whether to also print each byte in binary
     */
    public static void dumpRange(PrintWriter out, byte data[], int start, int length, long base, String label, boolean binary)
    {
        if(data == null) 
            return;
        int current = start;
        // The end index is inclusive and clamped to the array, so an overlong length stops at the
        // last byte. Example: start 10 and length 20 on 16 bytes give end 15. A length of 0 gives
        // end below start, so nothing prints.
        int end = start + length - 1;
        if (end >= data.length)
            end = data.length - 1;
        while (current <= end) {
            String hexString = "";
            String asciiString = " ";
            String binString = "";
            // Each line holds 16 bytes, and a short last line is padded with -- so the columns
            // stay aligned.
            for (int i = 0; i < 16; i++) {
                if (current + i <= end) {
                    // The unsigned value keeps negatives to two hex digits, so -1 prints as ff
                    // rather than ffffffff.
                    hexString = hexString + " " + padLeft(Integer.toHexString(unsignedByte(data[current + i])),2);
                    if (binary)
                        binString = binString + " " + padLeft(Integer.toBinaryString(unsignedByte(data[current + i])),8);
                    // Signed bytes from 0x80 up are negative and also fall below 0x20, so they
                    // print as dots too.
                    if (data[current + i] < 0x20)
                        asciiString = asciiString+".";
                    else
                        asciiString = asciiString+ new String(new byte[] { data[current + i] });
                } else {
                    hexString = hexString + " --";
                    asciiString = asciiString + " ";
                    if (binary)
                        binString = binString + " --------";
                }
            }
            // The offset column is zero-padded to 8 hex digits, and longer offsets print in full.
            out.println( ((label!= null) ? label : "") + 
                         padLeft(Long.toHexString(base),8) + hexString + asciiString + 
                         binString);
            current += 16;
            // The base advances with current, so each line shows the offset of its own first byte.
            base += 16;
        }
    }

    // Function to pad the left characters of a string to a given
    // length with a specified padding character. If the input string
    // already is the requested length or greater, it is returned unchanged.
    public static String padLeft(String s, int desiredLength) {
        String result = s;
        while (result.length() < desiredLength)
            result = "0" + result;
        return result;
    }


    // Note that all byte values are signed (that's a drag).  Takes a
    // signed byte and returns an unsigned int representation.
    protected static int unsignedByte(byte value) {
        // Example: -1 becomes 255, and -128 becomes 128.
        if (value >= 0)
            return value;
        else
            return 256 + value;
    }
}
