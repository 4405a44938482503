package com.talvara;

import java.io.IOException;
import java.io.Serializable;

/**
 * Serializable holder for the values of one setup or header message. write() uses kind to choose
 * which message to send.
 */
public class SoundStreamFormat implements Serializable
{
	protected int kind;
	protected int fieldCount;
	protected AudioCodec codec;
	protected int depth;
	protected boolean flagC;
	protected boolean flagA;
	protected int offset;
	protected boolean flagB;
	protected boolean flagD;

	public SoundStreamFormat(int kind, int fieldCount, boolean flagC, boolean flagA, AudioCodec codec, int depth, boolean flagB,
			boolean flagD, int offset)
	{
		this.kind = kind;
		this.fieldCount = fieldCount;
		this.depth = depth;
		this.codec = codec;
		this.flagB = flagB;
		this.flagD = flagD;
		this.flagC = flagC;
		this.flagA = flagA;
		this.offset = offset;
	}

	public AudioCodec getCodec()
	{
		return codec;
	}

	public void write(TimelineTagWriter rw) throws IOException
	{
		// Only kind 1 sends setup. Every other kind value, including 0 and negatives, sends
		// headers.
		if (kind == 1)
		{
			rw.tagSoundStreamHead(fieldCount, flagC, flagA, codec.getId(), depth, flagB, flagD, offset);
		}
		else
		{
			rw.tagSoundStreamHead2(fieldCount, flagC, flagA, codec.getId(), depth, flagB, flagD, offset);
		}
	}

	/**
	 * kind and flagB are not compared, so records that differ only in those fields are equal.
	 * codec is compared by identity.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof SoundStreamFormat)
		{
			SoundStreamFormat other = (SoundStreamFormat) o;
			if ((other.flagC == flagC) && (other.fieldCount == fieldCount) && (other.flagA == flagA)
					&& (other.depth == depth) && (other.flagD == flagD) && (other.offset == offset)
					&& (other.codec == codec))
			{
				return true;
			}
		}
		return false;
	}
}
