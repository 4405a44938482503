/*
 * Reads a tag stream with itself as the tag handler and keeps the first sound definition whose
 * format is known, as an embedded sound.
 */
package com.talvara;

import java.io.IOException;
import java.io.InputStream;

/** Loads a sound from a stream.
 *
 */
public class SoundLoader extends ForwardingHandler {

	protected static Logger2 LOG = LogFactory2.getLog(SoundLoader.class);

	protected SoundTag sound;

	public SoundLoader() {
		super(null);
	}

	public SoundTag getSound() {
		return sound;
	}

	/**
	 * Returns true only when a sound is held after parsing; any exception from parsing is logged
	 * and gives false, and the stream is closed in every case.
	 */
	public boolean load( InputStream in, String fileName) throws IOException {
		boolean exceptions;
		try {
			exceptions = parse( in);
		} catch (Exception e) {
			exceptions = false;
			LOG.error("Got Exception when loading in sound " + fileName, e);
		} finally {
			in.close();
		}
		return exceptions;
	}

    protected boolean parse(InputStream in) throws IOException {
        SwfTagDecoder handler = new SwfTagDecoder( this );
        TagReader decoder = new TagReader( handler, in );
        decoder.readFile();
        boolean exceptions = false;
        if(sound != null) {
            exceptions = true;
        }
        return exceptions;
    }

    public void tagDefineSound(int id, int formatId, int rate, boolean is16Bit, boolean stereo, int sampleCount, byte[] data) throws IOException {
        // Later definitions are ignored once a sound is held; an unknown format id leaves it null,
        // so a later definition can still fill it.
        if(sound == null) {
            AudioCodec format = AudioCodec.fromId(formatId);
            if(format != null) {
                sound = new EmbeddedSound(format, rate, is16Bit, stereo, sampleCount, data);
            } else {
                LOG.warn("Unknown sound format constant: " + formatId);
            }
        }
    }

}
