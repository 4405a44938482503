package com.talvara;

/**
 * Stand-in for the block cipher that reads the program's encrypted class files. It can be
 * constructed, so that ByteClassLoader can be, but it decodes nothing: the classes that the
 * program loads are plain classes on the class path.
 */
public class BufferedCipher {
    private DefaultCipherEngine engine;

    public BufferedCipher(DefaultCipherEngine engine) {
        this.engine = engine;
    }

    public DefaultCipherEngine getEngine() {
        return engine;
    }

    public void init(boolean encrypt, ByteArrayData key) {
        throw new UnsupportedOperationException("encrypted classes are not read");
    }

    public int process(byte[] in, int inOff, int len, byte[] out, int outOff) {
        throw new UnsupportedOperationException("encrypted classes are not read");
    }

    public int finish(byte[] out, int outOff) throws InvalidCipherTextException {
        throw new UnsupportedOperationException("encrypted classes are not read");
    }
}
