/*
 * Writes values to an output stream in little-endian byte order and keeps a running count of the
 * bytes written. Every write first flushes any pending partial byte held in buffer and
 * bufferCount, so that byte always comes before later data. Strings are encoded with the
 * configured encoding and written with a 0 terminator. An IOException is logged and sets failed
 * instead of being thrown, so callers see no exception.
 */
package com.talvara;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BinaryWriter {
  protected static Logger2 log = LogFactory2.getLog(BinaryWriter.class.getName());

  protected OutputStream out;
  /**
   * Counts every byte handed to out, including a flushed buffer byte; cStringLength gives the
   * amount a writeString call adds.
   */
  protected long bytesWritten = 0;
  protected int buffer;
  protected int bufferCount;
  protected boolean failed = false;
  protected String encoding;

  public BinaryWriter(OutputStream out, String encoding) {
    this.out = out;
    this.encoding = encoding;

    resetBuffer();
  }

  public long getBytesWritten() {
    return this.bytesWritten;
  }

  /*
   * Flush the internal streams
   */
  public void flush() {
    try {
      this.flushBuffer();
      this.out.flush();
    } catch (IOException io) {
      log.error(io);
      this.failed = true;
    }
  }

  /**
   * Writes only when bufferCount is nonzero. The buffer is cleared only after a successful write,
   * so after an IOException the byte stays pending and the next write tries it again.
   */
  public void flushBuffer() {
    if (this.bufferCount == 0) return;

    try {
      this.out.write(buffer);

      this.buffer = 0;
      this.bufferCount = 0;
      this.bytesWritten++;
    } catch (IOException io) {
      log.error(io);
      this.failed = true;
    }
  }

  public void writeBytes(byte[] bytes) {
    try {
      flushBuffer();

      if ((bytes != null) && (bytes.length > 0)) {
        out.write(bytes);
        this.bytesWritten += bytes.length;
      }
    } catch (IOException io) {
      log.error(io);
      this.failed = true;
    }
  }

  public void writeByte(int b) {
    try {
      flushBuffer();
      out.write(b);
      this.bytesWritten++;
    } catch (IOException io) {
      log.error(io);
      this.failed = true;
    }
  }

  public void writeShort(int s) {
    try {
      this.flushBuffer();
      out.write(s & 0xFF);
      // out.write keeps only the low 8 bits, so s >> 8 yields the high byte: 0x1234 is written as
      // 0x34, then 0x12.
      out.write(s >> 8);

      bytesWritten += 2;
    } catch (IOException io) {
      log.error(io);
      this.failed = true;
    }
  }

  public void writeString(String s) {
    if (s == null) s = "";

    // A null string has become "" and so writes only the 0 terminator.
    byte[] bytes = StringUtil.getBytes(s, encoding);

    writeCString(bytes);
  }

  public static byte[] encodeShort(int s) {
    byte[] bytes = new byte[2];

    bytes[0] = encodeByte(s & 0xFF);
    bytes[1] = encodeByte(s >> 8);

    return bytes;
  }

  /**
   * The right and left shifts clear bit 0, and the OR puts bit 0 of b back, so the result is the
   * low 8 bits of b: 0x1FF gives 0xFF and 0x100 gives 0.
   */
  public static byte encodeByte(int b) {
    byte bytes;

    bytes = (byte) (b >> 1);
    bytes = (byte) (bytes << 1);
    bytes |= (byte) (b & 1);

    return bytes;
  }

  public void writeCString(byte[] bytes) {
    try {
      flushBuffer();

      if (bytes != null) out.write(bytes);

      out.write(0);

      // A null array counts only the terminator byte.
      bytesWritten += (bytes != null ? bytes.length : 0) + 1;
    } catch (IOException io) {
      log.error(io);
      this.failed = true;
    }
  }

  public int cStringLength(String s) {
    if (s == null) return 1; // Null Terminator

    int n = StringUtil.getBytes(s, encoding).length;

    return n + 1;
  }

  protected void resetBuffer() {
    buffer = 0x0;
    bufferCount = 0;
  }

  public void writeFloat(float f) {
    int i = Float.floatToIntBits(f);

    writeInt(i);
  }

  /**
   * DataOutputStream writes the double big-endian as B0..B7. Reversing each 4-byte half gives B3
   * B2 B1 B0 B7 B6 B5 B4, which is each 32-bit word in little-endian order with the high word
   * first.
   */
  public void writeDouble(double d) {
    try {
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(byteOut);

      dataOut.writeDouble(d);
      dataOut.flush();

      byte[] bytes = byteOut.toByteArray();
      byte[] encoded = new byte[8];

      encoded[0] = bytes[3];
      encoded[1] = bytes[2];
      encoded[2] = bytes[1];
      encoded[3] = bytes[0];

      encoded[4] = bytes[7];
      encoded[5] = bytes[6];
      encoded[6] = bytes[5];
      encoded[7] = bytes[4];

      writeBytes(encoded);
    } catch (IOException io) {
      log.error(io);
      this.failed = true;
    }
  }

  /**
   * For example, 0x11223344 is written as 44 33 22 11.
   */
  public void writeInt(int s) {
    try {
      this.flushBuffer();
      out.write(s & 0xFF);
      out.write(s >> 8);
      out.write(s >> 16);
      out.write(s >> 24);

      bytesWritten += 4;
    } catch (IOException io) {
      log.error(io);
      this.failed = true;
    }
  }
}
