package com.talvara;

import java.io.IOException;

/**
 * Receiver of the movie header, which comes before any tag.
 */
public interface SwfHeaderWriter {

    /**
     * Called with the header values; the frame size is in twips.
     */
    public void onFrame(int index, long timestamp, int width, int height, int bx, int by, boolean isKeyFrame)
            throws IOException;

}
