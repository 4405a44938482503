package com.talvara;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes SWF tags to an output stream, buffering the body until the header can be written
 *
 */
public class SwfWriter implements RawTagWriter
{
    protected BinaryOutput bitWriter;
    protected OutputStream output;
    protected ByteArrayOutputStream buffer;
    protected String tempFilePath;
    protected boolean compressed = false;
    protected boolean frameCountSet = false;
    protected int frameCount = 0;
    protected int swfVersion;
    protected Rect frameRect;
    protected int frameRate;
    protected boolean longHeader;
    /**
     * Default encoding. onFrame switches to UTF-8 for versions above 5.
     */
    protected String encoding = Configuration.getInstance().getEncoding();

    public SwfWriter(OutputStream target)
    {
        output = target;
        bitWriter = new BinaryOutput(target);
    }

    /**
     * Starts the movie. The header is written immediately if its size and frame count are known, otherwise the body is
     * buffered until the end tag.
     *
     * @param version               version number of this movie
     * @param swfByteSize           size of the movie, or negative if unknown
     * @param xSize                 x dimension of this movie
     * @param ySize                 y dimension of this movie
     * @param fps                   frames per second of this movie
     * @param swfFrameCount         number of frames in the movie, or negative if unknown
     * @param longHeaderSupported   whether the short compressed header may be used
     */
    public void onFrame(int version, long swfByteSize, int xSize, int ySize, int fps, int swfFrameCount, boolean longHeaderSupported)
        throws IOException
    {
        if(version > 5) {
        	encoding = "UTF-8";
        }
        frameRect = new Rect(0, 0, xSize, ySize);
        // With an unknown size or frame count and no temp file, the body is buffered and the
        // header waits for flush. With a temp file, a zero size is written now and patched later.
        if (swfByteSize < 0 || swfFrameCount < 0)
        {
            swfVersion = version;
            frameRate = fps;
            // A count of 0 leaves frameCountSet false, so frame tags get counted instead.
            if (swfFrameCount > 0)
            {
                frameCountSet = true;
                frameCount = swfFrameCount;
            }
            // The compressed form is used only when allowed, the version is above 5 and a positive
            // frame count was given.
            longHeader = longHeaderSupported && version > 5 && swfFrameCount > 0;
            if (tempFilePath == null)
            {
                // Repeat calls keep the existing buffer and its contents.
                if (buffer == null)
                {
                    buffer = new ByteArrayOutputStream(20000);
                    bitWriter = new BinaryOutput(buffer);
                    bitWriter.setEncoding(encoding);
                }
                return;
            }
            swfByteSize = 0;
        }
        writeHeader(version, swfByteSize, fps, swfFrameCount, longHeader);
    }

    /**
     * Writes one tag with its header
     */
    public void writeChunk(int tagCode, boolean ensureLongTag, byte[] input)
        throws IOException
    {
        int bodyLength = (input != null) ? input.length : 0;
        // Bodies over 62 bytes need the long form, because 63 in the low bits marks it. Code 1
        // with 10 bytes gives header 74, while 100 bytes gives 127 and then int 100.
        boolean tagLengthIsInt = bodyLength > 62 || ensureLongTag;
        int tagHeader = (tagCode << 6) | (tagLengthIsInt ? 63 : bodyLength); // tag code and short length, or 63 for a long tag
        bitWriter.writeShort(tagHeader);
        if (tagLengthIsInt) // long tags carry the length as a separate int
            bitWriter.writeInt(bodyLength);
        if (input != null)
        {
            bitWriter.writeBytes(input);
        }
        // Frame tags (code 1) are counted unless a count was given. Code 0 ends the movie and
        // triggers flush.
        if (tagCode == 1 && !frameCountSet)
            frameCount++;
        if (tagCode == 0)
            flush();
    }

    /**
     * Writes the movie header
     */
    protected void writeHeader(int version, long swfByteSize, int fps, int frameCount, boolean longHeaderSupported)
        throws IOException
    {
        byte signature = 70; // F
        if (longHeaderSupported)
            signature = 67; // C
        bitWriter.writeBytes(new byte[] { signature, 87, 83 }); // write SWF signature bytes, WS
        bitWriter.writeByte(version);
        bitWriter.writeInt(swfByteSize);
        // Everything after the size field passes through compression.
        if (longHeaderSupported)
            bitWriter.enableCompression();
        frameRect.writeTo(bitWriter);
        // The rate occupies the upper byte, so 12 fps is written as 3072.
        bitWriter.writeShort(fps << 8);
        bitWriter.writeShort(frameCount);
    }

    protected void writeLongHeader(int version, long swfByteSize)
        throws IOException
    {
        bitWriter.writeBytes(new byte[] { 67, 87, 83 }); // write SWF signature bytes, CWS
        bitWriter.writeByte(version);
        bitWriter.writeInt(swfByteSize);
    }

    protected void flush()
        throws IOException
    {
        bitWriter.flush();
        if (tempFilePath != null) // rewrite the header in the file with the final size
        {
            bitWriter.close();
            RandomAccessFile outputFile = new RandomAccessFile(tempFilePath, "rw");
            // The byte count of the closed writer becomes the size in the header rewritten at the
            // start of the file.
            int streamSize = (int) bitWriter.getBytesWritten();
            buffer = new ByteArrayOutputStream();
            bitWriter = new BinaryOutput(buffer);
            if (longHeader)
                writeLongHeader(swfVersion, streamSize);
            else
                writeHeader(swfVersion, streamSize, frameRate, frameCount, longHeader);
            bitWriter.flush();
            outputFile.write(buffer.toByteArray());
            outputFile.close();
        }
        else if (buffer != null)
        {
            byte[] body = buffer.toByteArray();
            // The 12 bytes are 3 signature bytes, the version, a 4-byte size, a 2-byte rate and a
            // 2-byte frame count. The rect adds its own bytes.
            long swfByteSize = 12 + frameRect.getByteSize() + body.length; // 12 = header
            // The buffered body reaches the real output only here, after its header.
            bitWriter = new BinaryOutput(output); // write header and buffered body to the real output
            // The full header, so a compressed movie has its rect, rate and count, and the body
            // passes through the compression it starts; close ends the compressed part.
            writeHeader(swfVersion, swfByteSize, frameRate, frameCount, longHeader);
            bitWriter.writeBytes(body);
            if (longHeader)
                bitWriter.close();
            else
                bitWriter.flush();
        }
    }
}
