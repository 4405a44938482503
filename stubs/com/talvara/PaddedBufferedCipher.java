package com.talvara;

/**
 * Stand-in for the padded block cipher of the encrypted class files: see BufferedCipher. It
 * decodes nothing.
 */
public class PaddedBufferedCipher extends BufferedCipher {
    public PaddedBufferedCipher(DefaultCipherEngine engine) {
        super(engine);
    }
}
