/*
 * Pads a block's tail with bytes equal to the pad length; padCount reads that length back from the
 * last byte and checks every pad byte.
 */
package com.talvara;

import java.security.SecureRandom;

/**
 * Fills a block with padding bytes and reads the pad count back.
 */
public class PKCS7Padding implements BlockPadding {

	public void initRandom(SecureRandom source) throws IllegalArgumentException {
	}

	public int addPadding(byte[] data, int offset) {
		// With offset 13 in a 16-byte block, this writes three bytes of value 3.
		byte padding = (byte)(data.length - offset);

	    while (offset < data.length) {
	        data[offset] = padding;
	        offset++;
	    }

	    return padding;
	}

	public int padCount(byte[] data) throws InvalidCipherTextException {
	    int count = (data[data.length - 1] & 255);

	    // A count of zero, or one larger than the block, cannot be valid padding.
	    if (count > data.length || count == 0) {
	        throw new InvalidCipherTextException("pad block corrupted");
	    }
	    for (int i = data.length - count; i < data.length; i++) {
	        if ((data[i] & 255) != count) {
	            throw new InvalidCipherTextException("pad block corrupted");
	        }
	    }

	    return count;
	}

}
