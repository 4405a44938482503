/*
 * Holds the parameters of a sound stream header and writes them through a TimelineTagWriter,
 * choosing one of two header calls by kind. equals compares the playback and stream settings to
 * tell whether two headers match.
 */
package com.talvara;

import java.io.IOException;
import java.io.Serializable;

public class SoundStreamFormat implements Serializable
{
	protected int kind;
	protected int playbackRate;
	protected AudioCodec codec;
	protected int streamRate;
	protected boolean playback16Bit;
	protected boolean playbackStereo;
	protected int streamSampleCount;
	protected boolean stream16Bit;
	protected boolean streamStereo;

	/**
	 * Argument order differs from field order: playback settings come before the codec, and stream
	 * settings come after it.
	 */
	public SoundStreamFormat(int kind, int playbackRate, boolean playback16Bit, boolean playbackStereo, AudioCodec codec, int streamRate, boolean stream16Bit,
			boolean streamStereo, int streamSampleCount)
	{
		this.kind = kind;
		this.playbackRate = playbackRate;
		this.streamRate = streamRate;
		this.codec = codec;
		this.stream16Bit = stream16Bit;
		this.streamStereo = streamStereo;
		this.playback16Bit = playback16Bit;
		this.playbackStereo = playbackStereo;
		this.streamSampleCount = streamSampleCount;
	}

	public AudioCodec getCodec()
	{
		return codec;
	}

	public void write(TimelineTagWriter rw) throws IOException
	{
		// Only kind 1 uses tagSoundStreamHead; every other value, 0 or 2 alike, uses
		// tagSoundStreamHead2. Both calls pass codec.getId(), so codec must be non-null here.
		if (kind == 1)
		{
			rw.tagSoundStreamHead(playbackRate, playback16Bit, playbackStereo, codec.getId(), streamRate, stream16Bit, streamStereo, streamSampleCount);
		}
		else
		{
			rw.tagSoundStreamHead2(playbackRate, playback16Bit, playbackStereo, codec.getId(), streamRate, stream16Bit, streamStereo, streamSampleCount);
		}
	}

	/**
	 * kind and stream16Bit are not compared, so records that differ only in those fields are equal.
	 * codec is compared by identity.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof SoundStreamFormat)
		{
			SoundStreamFormat other = (SoundStreamFormat) o;
			if ((other.playback16Bit == playback16Bit) && (other.playbackRate == playbackRate) && (other.playbackStereo == playbackStereo)
					&& (other.streamRate == streamRate) && (other.streamStereo == streamStereo) && (other.streamSampleCount == streamSampleCount)
					&& (other.codec == codec))
			{
				return true;
			}
		}
		return false;
	}
}
