/*
 * Shared constants for the two-byte JPEG start-of-image and end-of-image markers.
 */
package com.talvara;

public interface JpegMarkers 
{
    
    static final byte[] SOI_MARKER = new byte[] {(byte)0xFF, (byte)0xD8};
    static final byte[] EOI_MARKER = new byte[] {(byte)0xFF, (byte)0xD9};

}
