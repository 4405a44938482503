package com.talvara;

import java.io.IOException;

/**
 * Callback interface for scanning through a video stream.
 */
public interface SwfHeaderWriter {

    /**
     * Called whenever a new frame is to be written.
     */
    public void onFrame(int index, long timestamp, int width, int height, int bx, int by, boolean isKeyFrame)
            throws IOException;

}
