package com.talvara;

import java.io.Serializable;

/**
 * How an event sound is played: stop or play only once, start and end points in samples (-1 for
 * none), loop count and volume envelope.
 */
public class SoundInfo implements Serializable {

    protected boolean stopPlaying;
    protected boolean uniquePlay;
    protected EnvelopePoint[] envelopes;
    protected int startPoint;
    protected int endPoint;
    protected int loopCount;

    public SoundInfo(boolean stopPlaying, boolean uniquePlay, EnvelopePoint[] envelopes,
            int startPoint, int endPoint, int loopCount) {
        this.stopPlaying = stopPlaying;
        this.uniquePlay = uniquePlay;
        this.envelopes = envelopes == null ? new EnvelopePoint[0] : envelopes;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.loopCount = loopCount;
    }

    public boolean isStopPlaying() {
        return stopPlaying;
    }

    public boolean isUniquePlay() {
        return uniquePlay;
    }

    /** Never null. */
    public EnvelopePoint[] getEnvelopes() {
        return envelopes;
    }

    public int getStartPoint() {
        return startPoint;
    }

    public int getEndPoint() {
        return endPoint;
    }

    public int getLoopCount() {
        return loopCount;
    }
}
