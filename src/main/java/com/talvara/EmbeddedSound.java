package com.talvara;

import java.io.IOException;

/**
 * Sound tag holding a character id, two flags, a depth and raw bytes. The data array is stored and
 * returned as is, never copied.
 */
public class EmbeddedSound extends SoundTag
{
    protected int characterId;
    protected boolean smoothing;
    protected boolean enabled;
    protected int depth;
    protected byte[] data;

    public EmbeddedSound(AudioCodec format, int characterId, boolean enabled, boolean smoothing, int depth, byte[] data)
        throws IOException
    {
        super(format);
        this.characterId = characterId;
        this.enabled = enabled;
        this.smoothing = smoothing;
        this.depth = depth;
        this.data = data;
    }

    public int getCharacterId()
    {
        return characterId;
    }

    public boolean isSmoothing()
    {
        return smoothing;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public int getDepth()
    {
        return depth;
    }

    public byte[] getData()
    {
        return data;
    }

    /**
     * Delegates to writeTo and returns rc unchanged, so callers' counters are not advanced here.
     */
    protected int writeDefinition(MovieOutput node, int rc, String text)
        throws IOException
    {
        writeTo(node.getTagWriter(), rc, text);
        return rc;
    }

    public void writeTo(SwfTagWriter writer, int rc, String text)
        throws IOException
    {
        // The format code goes first, followed by the fields in constructor order.
        writer.tagDefineSound(rc, getFormat().getId(), characterId, enabled, smoothing, depth, data);
    }

    public Object accept(Visitor visitor, Object data)
        throws Exception
    {
        return visitor.visit(this, data);
    }
}
