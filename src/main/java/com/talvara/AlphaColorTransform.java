/*
 * Color transform whose alpha multiplier and offset are exposed next to the red, green and blue
 * ones. It can be built empty, copied from any ColorTransform, given explicit values, or read from
 * a bit-packed stream. writeColorTransform writes the alpha form, while write calls the parent's
 * writeColorTransform directly.
 */
package com.talvara;

import java.io.IOException;

public class AlphaColorTransform
  extends ColorTransform
{
  public double getAlphaMultiplier()
  {
    return this.alphaMultiplier;
  }

  public int getAlphaOffset()
  {
    return this.alphaOffset;
  }

  public AlphaColorTransform()
  {
  }

  public AlphaColorTransform(ColorTransform other)
  {
    // A null source copies nothing and leaves every field as the implicit superclass constructor
    // left it.
    if (other == null)
      return;
    this.redOffset = other.redOffset;
    this.greenOffset = other.greenOffset;
    this.blueOffset = other.blueOffset;
    this.alphaOffset = other.alphaOffset;
    this.redMultiplier = other.redMultiplier;
    this.greenMultiplier = other.greenMultiplier;
    this.blueMultiplier = other.blueMultiplier;
    this.alphaMultiplier = other.alphaMultiplier;
  }

  public AlphaColorTransform(double redMult, double greenMult, double blueMult, double alphaMult, int redOff, int greenOff, int blueOff, int alphaOff)
  {
    super(redMult, greenMult, blueMult, redOff, greenOff, blueOff);
    this.alphaMultiplier = alphaMult;
    this.alphaOffset = alphaOff;
  }

  public AlphaColorTransform(SwfInputStream is) throws IOException
  {
    is.resetBits();
    // The first flag bit says offsets are present and the second says multipliers are. Then a
    // 4-bit width follows that all eight values share.
    boolean hasAdd = is.readUBits(1) == 1L;
    boolean hasMult = is.readUBits(1) == 1L;
    int nbits = (int)is.readUBits(4);
    // Multipliers are read before offsets, even though the offset flag comes first.
    if (hasMult)
    {
      // Multipliers are signed fixed point with 8 fractional bits: a raw 256 gives 1.0, a raw 128
      // gives 0.5, and a raw -256 gives -1.0.
      this.redMultiplier = (is.readSBits(nbits) / 256.0D);
      this.greenMultiplier = (is.readSBits(nbits) / 256.0D);
      this.blueMultiplier = (is.readSBits(nbits) / 256.0D);
      this.alphaMultiplier = (is.readSBits(nbits) / 256.0D);
    }
    if (hasAdd)
    {
      // Offsets are whole signed values with no scaling, so a raw -16 stays -16.
      this.redOffset = is.readSBits(nbits);
      this.greenOffset = is.readSBits(nbits);
      this.blueOffset = is.readSBits(nbits);
      this.alphaOffset = is.readSBits(nbits);
    }
  }

  public void writeColorTransform(BinaryOutput bo) throws IOException
  {
    writeWithAlpha(bo);
  }

  public void write(BinaryOutput bo) throws IOException
  {
    // Calls ColorTransform's own writeColorTransform, bypassing the alpha override above.
    super.writeColorTransform(bo);
  }

  public String toString()
  {
    return new StringBuffer().append(" cxform(+rgba,*rgba)=(").append(this.redOffset).append(",").append(this.greenOffset).append(",").append(this.blueOffset).append(",").append(this.alphaOffset).append(",").append(this.redMultiplier).append(",").append(this.greenMultiplier).append(",").append(this.blueMultiplier).append(",").append(this.alphaMultiplier).append(")").toString();
  }
}
