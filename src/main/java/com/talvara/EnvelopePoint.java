package com.talvara;

import java.io.Serializable;

/**
 * One point of a sound envelope: the position in samples and the two channel volumes (0 to
 * 32768).
 */
public class EnvelopePoint implements Serializable {

    public int mark;
    public int leftVolume;
    public int rightVolume;

    public EnvelopePoint(int mark, int leftVolume, int rightVolume) {
        this.mark = mark;
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }
}
