package com.talvara;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * RawTagWriter implementation that writes SWF tags.
 *
 */
public class SwfFileWriter implements RawTagWriter {

  protected int frameCount = 0;
  protected OutputStream out;
  protected BinaryOutput dataWriter;
  protected ByteArrayOutputStream buffer;
  protected int version;
  protected Rect frameRect;
  protected int frameRate;
  protected boolean compressed;
  protected String encoding = Configuration.getInstance().getEncoding();

  /**
   * Must run before any chunk because it writes the header. A frameCount of 0 or less throws, but
   * encoding, screen size and version are already updated by then.
   */
  public void onFrame(int version, long headerSize, int width, int height,
                      int frameRate, int frameCount, boolean compressed) throws IOException {

    // Derive the encoding from the version.
    if (version > 5) {
      encoding = "UTF-8";
    }
    frameRect = new Rect(0, 0, width, height);
    dataWriter.setEncoding(encoding);
    this.version = version;
    this.frameRate = frameRate;
    if (frameCount > 0) {
      this.frameCount = frameCount;
      // Compression is only used after version 5.
      this.compressed = compressed && (version > 5);
      writeHeader(version, 0, frameRate, frameCount, this.compressed);
    }
    else {
      throw new IllegalArgumentException("FrameCount must be greater than 0");
    }
  }

  public void writeChunk(int blockType, boolean largeSize, byte[] payload) throws IOException {

    int size = payload != null ? payload.length : 0;
    // Sizes up to 62 fit in the tag's low six bits; 63 marks the long form, with a 32-bit length
    // after the tag. Type 9 with 3 bytes gives tag 579.
    boolean largeBlockSize = size > 62 || largeSize;
    int chunkTag = (blockType << 6) + (largeBlockSize ? 63 : size);
    dataWriter.writeShort(chunkTag);
    if (largeBlockSize) {
      dataWriter.writeInt(size);
    }
    if (payload != null) {
      dataWriter.writeBytes(payload);
    }
    // Block type 0 ends the stream and sends everything buffered to out.
    if (blockType == 0) {
      finish();
    }
  }

  /**
   * Construct actual data writer to do the writing.
   */
  public SwfFileWriter(OutputStream target) {
    out = target;
    // All output stays in memory until finish().
    buffer = new ByteArrayOutputStream(65535);
    dataWriter = new BinaryOutput(buffer);
  }

  protected void writeHeader(int version, long size, int frameRate, int frameCount, boolean compressed)
    throws IOException {
    // The size field is patched in finish().
    byte[] tmp = { (byte)(compressed ? 'C' : 'F'), 'W', 'S'};
    dataWriter.writeBytes(tmp);
    dataWriter.writeByte(version);
    // Placeholder at offset 4, written before compression starts so finish() can patch it.
    dataWriter.writeInt(size);
    if (compressed) {
      // Compress all data after the header.
      dataWriter.enableCompression();
    }
    frameRect.writeTo(dataWriter);
    // Whole frames per second go in the high byte with a zero fraction: 12 becomes 0x0C00.
    dataWriter.writeShort(frameRate << 8);
    dataWriter.writeShort(frameCount);
  }

  /**
   * Complete the buffered output, fix up the size field and copy the result
   * to the real output stream.
   */
  protected void finish() throws IOException {
    // Closing first flushes any compressed data, so the byte count is final.
    dataWriter.close();
    long total = dataWriter.getBytesWritten();
    byte[] sizeBytes = dataWriter.toLittleEndianBytes(total);
    byte[] bytes = buffer.toByteArray();
    // Insert the size bytes.
    for (int i = 0; i < 4; i++) {
      bytes[4 + i] = sizeBytes[i];
    }
    // out is flushed but not closed.
    out.write(bytes);
    out.flush();
  }
}
