package com.talvara;

import java.io.IOException;

/**
 * Sink for text record data: moves, colors, ints, bytes, paired int arrays and a final finish
 * call, each of which may throw IOException.
 */
public interface TextRecordWriter {

    void moveTo(int x, int y) throws IOException;
    
    
    void writeObject(RgbColor c) throws IOException;
    
    void writeInt(int index) throws IOException;
    
    void writeByte(int bytesPerPoint) throws IOException;

    void writeArrays(int[] values, int[] edgeIndices) throws IOException;

    void finish() throws IOException;

}
