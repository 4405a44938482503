package com.talvara;

/**
 * Stand-in for the cipher engine of the encrypted class files: it has a block size and no cipher.
 */
public class DefaultCipherEngine {
    public int getBlockSize() {
        return 16;
    }
}
