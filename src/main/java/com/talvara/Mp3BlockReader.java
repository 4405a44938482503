/*
 * Groups MPEG audio frames from a stream into blocks sized for a target frame rate, and puts four
 * header bytes in front of each block. The constructor reads the first frame to fix the format and
 * block sizes, then skips leading frames. After that, readBlock writes whole frames into one
 * reused buffer, and isEndOfStream turns true once no next frame could be read.
 */
package com.talvara;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Mp3BlockReader implements AudioBlockSource {

  protected InputStream input;
  protected SoundStreamFormat format;
  protected MpegFrame frame = null;
  protected int framesPerBlock;
  protected int samplesPerFrame;
  protected int remainder;
  protected int offset;
  protected ByteArrayOutputStream buffer;
  protected int framesPerSecond;
  protected int blockCount = 0;
  protected int framesRead = 0;

  public Mp3BlockReader(InputStream input, int framesPerSecond, double skip) {
    this.input = input;
    this.framesPerSecond = framesPerSecond;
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
      samplesPerFrame = frame.getSamplesPerFrame();
      int rate = frame.getSampleRate();
      // Uses integer division; 44100 / 1152 gives 38.
      int mp3FramesPerSecond = rate / samplesPerFrame;
      framesPerBlock = mp3FramesPerSecond / framesPerSecond;
      // Example at 44100 Hz with 1152 samples per frame and 12 frames per second: framesPerBlock =
      // 38 / 12 = 3, and remainder = 3675 - 3456 = 219 samples.
      remainder = rate / framesPerSecond - samplesPerFrame * framesPerBlock;
      boolean stereo = frame.isStereo();
      int blockSize = (int)Math.ceil(framesPerBlock) * (frame.getDataLength() + 0x4);
      int rateIndex = 0;
      // Maps the sample rate to an index from 0 to 3; for example, 22050 gives 2.
      if (rate >= 44000) {
        rateIndex = 3;
      } else if (rate >= 22000) {
        rateIndex = 2;
      } else if (rate >= 11000) {
        rateIndex = 1;
      }
      format = new SoundStreamFormat(2, rateIndex, true, stereo, AudioCodec.MP3, rateIndex, true, stereo, framesPerBlock * samplesPerFrame + remainder);
      // Skip is in seconds; 1.5 seconds at 38 frames per second skips 57 frames.
      int numSkip = (int)Math.floor(skip * mp3FramesPerSecond);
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
    // A block takes one extra frame when the carried offset plus remainder passes samplesPerFrame. The
    // offset then drops by samplesPerFrame.
    if (offset + remainder > samplesPerFrame) {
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
      // Stops early at end of stream, so the last block can hold fewer frames, and consumed counts
      // only the frames actually written.
      for (int i = 0; i < size && frame != null; i++) {
        consumed += frame.getSamplesPerFrame();
        frame.writeFrame(buffer);
        frame = MpegFrame.readFrame(input);
        framesRead++;
      }
      buffer.flush();
      block = buffer.toByteArray();
      // Little-endian counts; 3456 samples becomes bytes 0x80 and 0x0D. Bytes 2 and 3 carry the
      // offset from before this block's update.
      block[0] = (byte)(consumed & 0xFF);
      block[1] = (byte)(consumed >> 0x8);
      block[2] = (byte)(offset & 0xFF);
      block[3] = (byte)(offset >> 0x8);
      buffer.reset();
      // With remainder 219 the offset runs 0, 219, 438 and so on up to 1095. The block after that
      // takes 4 frames, and the offset becomes 162.
      offset += remainder;
      if (whole) {
        offset -= samplesPerFrame;
      }
    } catch (Exception e) {
      LogFactory2.getLog(Mp3BlockReader.class.getName()).error("Error getting next MP3 Block from stream", e);
    }
    return block;
  }

  public boolean isEndOfStream() {
    return frame == null;
  }

}
