package com.talvara;

/**
 * CipherWrapper transforms byte arrays with a padded block cipher
 * keyed by the supplied key.
 */
public class CipherWrapper implements ByteTransform {

    /**
     * Logger, named after the ByteTransform interface.
     */
    static Logger2 log =
            LogFactory2.getLog(ByteTransform.class.getName());

    protected BufferedCipher cipher;

    private byte[] key;
    private int blockSize;

    public CipherWrapper(byte[] key) {
        this.key = key;
        cipher = new PaddedBufferedCipher(new DefaultCipherEngine());
        blockSize = cipher.getEngine().getBlockSize()*2;
    }

    public byte[] transform(byte[] data) {
        // The output is sized to the input and trimmed to the count the cipher reports. transform
        // always runs with encipher false.
        byte[] output = new byte[data.length];
        int oLength = applyCipher(data, output, false);
        byte[] result = new byte[oLength];
        System.arraycopy(output, 0, result, 0, oLength);
        return result;
    }

    private int applyCipher(byte[] input, byte[] output, boolean encipher) {
        // Re-initialised on every call, so each transform starts from fresh cipher state with the
        // stored key.
        cipher.init(encipher,new ByteArrayData(key));
        int oc = cipher.process(input,0,input.length,output,0);
        try {
            // A bad final block (corrupt padding, truncated data) fails the transform.
            oc += cipher.finish(output,oc);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return oc;
    }

}
