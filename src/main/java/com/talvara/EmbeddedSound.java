/*
 * Holds a sound's rate code, 16-bit and stereo flags, sample count and bytes, and writes them as
 * one define-sound tag. writeDefinition takes the tag writer from the movie output and hands it to
 * writeTo, which emits the tag under the id passed as rc.
 */
package com.talvara;

import java.io.IOException;

/**
 * Sound tag holding a rate code, the 16-bit and stereo flags, a sample count and raw bytes. The
 * data array is stored and returned as is, never copied.
 */
public class EmbeddedSound extends SoundTag
{
    protected int rate;
    protected boolean stereo;
    protected boolean sixteenBit;
    protected int sampleCount;
    protected byte[] data;

    public EmbeddedSound(AudioCodec format, int rate, boolean sixteenBit, boolean stereo, int sampleCount, byte[] data)
        throws IOException
    {
        super(format);
        this.rate = rate;
        this.sixteenBit = sixteenBit;
        this.stereo = stereo;
        this.sampleCount = sampleCount;
        this.data = data;
    }

    public int getRate()
    {
        return rate;
    }

    public boolean isStereo()
    {
        return stereo;
    }

    public boolean isSixteenBit()
    {
        return sixteenBit;
    }

    public int getSampleCount()
    {
        return sampleCount;
    }

    public byte[] getData()
    {
        return data;
    }

    protected int writeDefinition(MovieOutput node, int rc, String text)
        throws IOException
    {
        writeTo(node.getTagWriter(), rc, text);
        // Returns the id it was given, so the caller's id stays the one the tag was written under.
        return rc;
    }

    public void writeTo(SwfTagWriter writer, int rc, String text)
        throws IOException
    {
        // The codec is passed as its id, followed by the stored fields in the order tagDefineSound
        // takes them: rate, sixteenBit, stereo, sample count, bytes.
        writer.tagDefineSound(rc, getFormat().getId(), rate, sixteenBit, stereo, sampleCount, data);
    }

    public Object accept(Visitor visitor, Object data)
        throws Exception
    {
        return visitor.visit(this, data);
    }
}
