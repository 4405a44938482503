package com.talvara;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads MP3 frames from a stream and groups them into blocks. Each block starts with four header
 * bytes.
 */
public class Mp3BlockReader implements AudioBlockSource {

  protected InputStream input;
  protected SoundStreamFormat format;
  protected MpegFrame frame = null;
  protected int framesPerBlock;
  protected int channels;
  protected int remainder;
  protected int offset;
  protected ByteArrayOutputStream buffer;
  protected int bytesPerSample;
  protected int blockCount = 0;
  protected int framesRead = 0;

  public Mp3BlockReader(InputStream input, int bps, double skip) {
    this.input = input;
    this.bytesPerSample = bps;
    initFromStream(skip);
  }

  /**
   * Reads the first frame to size the blocks, then skips frames. With no first frame, or on an I/O
   * error, which it logs, frame is null, so the reader reports end of stream at once.
   */
  private final void initFromStream(double skip) {
    try {
      frame = MpegFrame.readFrame(input);
      if (frame == null) {
        return;
      }
      channels = frame.getSamplesPerFrame();
      int rate = frame.getSampleRate();
      int sps = rate / channels;
      framesPerBlock = sps / bytesPerSample;
      remainder = rate / bytesPerSample - channels * framesPerBlock;
      boolean crc = frame.hasCrc();
      int blockSize = (int)Math.ceil(framesPerBlock) * (frame.getDataLength() + 0x4);
      int refindex = 0;
      // Maps the sample rate to an index from 0 to 3. For example, 44100 gives 3 and 22050 gives
      // 2.
      if (rate >= 44000) {
        refindex = 3;
      } else if (rate >= 22000) {
        refindex = 2;
      } else if (rate >= 11000) {
        refindex = 1;
      }
      format = new SoundStreamFormat(2, refindex, true, crc, AudioCodec.MP3, refindex, true, crc, framesPerBlock * channels + remainder);
      int numSkip = (int)Math.floor(skip * sps);
      while (numSkip-- > 0) {
        frame = MpegFrame.readFrame(input);
      }
      buffer = new ByteArrayOutputStream(blockSize + 1000);
      offset = 0;
    } catch (IOException e) {
      LogFactory2.getLog(Mp3BlockReader.class.getName()).error("Error reading MP3 frames", e);
      frame = null;
    }
  }

  public SoundStreamFormat getFormat() {
    return format;
  }

  public byte[] readBlock() throws IOException {
    byte[] block = (byte[]) null;
    blockCount++;
    int size = framesPerBlock;
    boolean whole = false;
    // A block takes one extra frame when the carried offset plus remainder passes channels. The
    // offset then drops by channels.
    if (offset + remainder > channels) {
      size++;
      whole = true;
    }
    try {
      // four header bytes, filled in once the block is complete
      buffer.write(0);
      buffer.write(0);
      buffer.write(0);
      buffer.write(0);
      int consumed = 0;
      for (int i = 0; i < size && frame != null; i++) {
        consumed += frame.getSamplesPerFrame();
        frame.writeFrame(buffer);
        frame = MpegFrame.readFrame(input);
        framesRead++;
      }
      buffer.flush();
      block = buffer.toByteArray();
      // The header is little-endian: the sample count is in bytes 0 and 1, and the offset is in
      // bytes 2 and 3. Bits above 16 are dropped.
      block[0] = (byte)(consumed & 0xFF);
      block[1] = (byte)(consumed >> 0x8);
      block[2] = (byte)(offset & 0xFF);
      block[3] = (byte)(offset >> 0x8);
      buffer.reset();
      offset += remainder;
      if (whole) {
        offset -= channels;
      }
    } catch (Exception e) {
      LogFactory2.getLog(Mp3BlockReader.class.getName()).error("Error getting next MP3 Block from stream", e);
    }
    return block;
  }

  /**
   * True once frame is null, after the last read or a failed init.
   */
  public boolean isEndOfStream() {
    return frame == null;
  }

}
