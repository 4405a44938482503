/*
 * Abstract base for a timed sound source. It keeps where to open the data, plus a start time and
 * duration. computePositions turns those into a frame range, and getOrigin then hands out one
 * StreamBlock per frame until the range is used up. Subclasses supply the stream format, each
 * block's bytes and whether more data remains, and openStream gives them the raw input from the
 * SoundProvider.
 */
package com.talvara;

import java.io.IOException;
import java.io.InputStream;

public abstract class AudioSource implements SoundStreamSource {
    protected String sourceName;
    protected MediaKind kind;
    protected SoundProvider opener;
    protected int startPosition = -1;
    protected int endPosition = -1;
    /**
     * Next frame number that getOrigin will issue; it advances by one per block.
     */
    protected int currentPosition = -1;
    protected AudioCodec codec;

    protected double startTime = -1;
    protected double endTime = -1;
    protected double duration = -1;
    protected Symbol symbol = null;
    /**
     * Set to the framesPerSecond passed to computePositions; 0 before that.
     */
    protected int sampleRate = 0;
    
    public AudioSource(SoundProvider opener,String sourceName,AudioCodec codec,
                        MediaKind kind,double startTime,double endTime,double duration) {
        this.opener = opener;
        this.sourceName = sourceName;
        this.kind = kind;
        this.codec = codec;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }

    public String getSourceName() {
        return sourceName;
    }

    public MediaKind getKind() {
        return kind;
    }

    public AudioCodec getCodec() {
        return codec;
    }

    public double getStartTime() {
        return startTime;
    }
    
    public double getEndTime() {
        return endTime;
    }

    public double getDuration() {
        return duration;
    }

    public SoundProvider getOpener() {
        return opener;
    }

    /**
     * Start and end positions are frame numbers from 1 and stay -1 until computePositions runs.
     */
    public int getLength() {
        return startPosition;
    }

    /**
     * Returns endPosition, the last frame number that getOrigin issues a block for.
     */
    public int getDepth() {
        return endPosition;
    }
    
    public void setSymbol(Symbol seg) {
        this.symbol = seg;
    }

    public Symbol getSymbol() {
        return symbol;
    }
    
    /**
     * False once every frame in the range has been issued; inside the range the subclass's
     * hasMoreData decides.
     */
    public boolean isFixed() {
        if(currentPosition > endPosition) {
            return false;
        }
        return hasMoreData();
    }
    
    public SoundStreamHeader getBounds() {
        // The header sits one frame before the first block, so startPosition 13 gives 12, while a
        // start of 0 stays 0.
        int pos = startPosition == 0 ? 0 : startPosition-1;
        SoundStreamFormat hdr = createRecord();
        return new SoundStreamHeader(pos,hdr);
    }
    
    public StreamBlock getOrigin() {
        if(currentPosition > endPosition) {
            return null;
        }
        // The post-increment uses up one frame per call, so start 13 and end 37 yield 25 blocks
        // and then null.
        StreamBlock blk = new StreamBlock(currentPosition++,createData());
        return blk;
    }
    
    protected InputStream openStream() {
        // A failed open is logged and null is returned, so callers must check for null.
        InputStream in = null;
        try {
            in = opener.openStream(sourceName,kind);
        }
        catch(IOException x) {
            LogFactory2.getLog(AudioSource.class.getName()).error("Cannot get sound stream",x);
        }
        return in;
    }
    
    /**
     * Positions are frame numbers from 1, as the stream blocks of a timeline are; startTime 0 is
     * frame 1. Example: startTime 1.0, duration 2 at 12 frames a second gives start 13 and end
     * 24 + 13 = 37. endTime is not used.
     */
    protected void computePositions(int framesPerSecond) {
        startPosition = (int)Math.round(startTime * framesPerSecond) + 1;
        endPosition = (int)Math.floor(duration * framesPerSecond) + startPosition;
        currentPosition = startPosition;
        this.sampleRate = framesPerSecond;
    }
    
    protected abstract SoundStreamFormat createRecord();
    protected abstract byte[] createData();
    
    protected abstract boolean hasMoreData();

}
