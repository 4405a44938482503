/*
 * Parses an SWF stream as soon as it is constructed, receiving tag callbacks through
 * SwfTagDecoder. It keeps the last recognised sound stream header as soundInfo and the accepted
 * sound blocks, in arrival order, in soundBlocks. Callers read both through the getters
 * afterwards. A read error stops parsing but keeps whatever was gathered up to that point.
 */
package com.talvara;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SWF parser handler that collects the sound stream header and the sound
 * blocks of an SWF stream.
 * 
 */
public class SoundStream extends ForwardingHandler {
    static Logger2 log;

    protected SoundStreamFormat soundInfo;
    protected List soundBlocks = new ArrayList();
    protected double delay = 0.0D;
    protected int startBlock = 0;
    protected int blocksSeen = 0;
    protected int sampleCount;

    public SoundStreamFormat getSoundInfo() {
        return soundInfo;
    }

    public List getSoundBlocks() {
        return soundBlocks;
    }

    public SoundStream(InputStream swfStream, int streamIndex, double sampleRate) {
        super(null);
        // The second and third constructor arguments are stored in sampleCount and delay exactly
        // as given.
        sampleCount = streamIndex;
        delay = sampleRate;
        SwfTagDecoder handler = new SwfTagDecoder(this);
        TagReader swfParser = new TagReader(handler,swfStream);

        try {
            // readFile reads the header and then the tags, invoking the tag methods below on this
            // object before the constructor returns.
            swfParser.readFile();
        } catch (IOException exc) {
            // The IOException is only logged at debug level and not rethrown, so callers see a
            // partial or empty result instead of an error.
            log.debug("Error reading sound from SWF input stream", exc);
        }
    }

    public void tagSoundStreamHead(int playbackRate, boolean playback16Bit, boolean playbackStereo, int formatType, int streamRate, boolean stream16Bit, boolean streamStereo, int streamSampleCount)
            throws IOException {
        AudioCodec format = AudioCodec.fromId(formatType);

        // An unknown format id leaves any earlier soundInfo unchanged and only logs a warning.
        if (format != null) {
            soundInfo = new SoundStreamFormat(1, playbackRate, playback16Bit, playbackStereo, format, streamRate, stream16Bit, streamStereo,
                    streamSampleCount);
        } else {
            log.warn(
                    new StringBuffer().append("Cannot find sound format for format type ").append(formatType).toString());
        }
    }

    /**
     * Same as tagSoundStreamHead but stores kind 2, so whichever header arrives last decides soundInfo.
     */
    public void tagSoundStreamHead2(int playbackRate, boolean playback16Bit, boolean playbackStereo, int formatType, int streamRate, boolean stream16Bit, boolean streamStereo, int streamSampleCount)
            throws IOException {
        AudioCodec format = AudioCodec.fromId(formatType);

        if (format != null) {
            soundInfo = new SoundStreamFormat(2, playbackRate, playback16Bit, playbackStereo, format, streamRate, stream16Bit, streamStereo,
                    streamSampleCount);
        } else {
            log.warn(
                    new StringBuffer().append("Cannot find sound format for format type ").append(formatType).toString());
        }
    }

    public void tagSoundStreamBlock(byte[] block) throws IOException {
        // Blocks are ignored while blocksSeen is below startBlock; both start at 0, so by default
        // this check skips nothing.
        if (blocksSeen < startBlock) {
            return;
        }

        // Combines the first two bytes, low byte first: block[0]=4 and block[1]=1 give 4 + 256 =
        // 260, so the block is kept, while a result of 0 drops it.
        int value = block[0] + (block[1] << 8);

        if (value == 0) {
            return;
        }

        soundBlocks.add(block);
    }

    static {
        log = LogFactory2.getLog(SoundStream.class.getName());
    }
}
