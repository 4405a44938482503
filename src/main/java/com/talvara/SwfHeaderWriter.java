package com.talvara;

import java.io.IOException;

/**
 * Receiver of the movie header, which comes before any tag.
 */
public interface SwfHeaderWriter {

    /**
     * Called with the header values; the frame size is in twips.
     */
    public void onFrame(int version, long length, int width, int height, int frameRate, int frameCount, boolean compressed)
            throws IOException;

}
