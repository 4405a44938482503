/*
 * Text segment whose codes are fixed at construction, either by mapping glyph numbers through a
 * lookup table or from a string's chars. It carries per-character advances and a scale.
 */
package com.talvara;

class MappedTextSegment extends AbstractTextSegment
{
  protected int[] codes;
  protected double[] advances;
  protected double scale;

  protected MappedTextSegment(Symbol target, int[] indices, int[] map, double[] advances, double scale)
  {
    super(target);
    int[] resolved = new int[map.length];
    try {
      // Each map entry picks a slot of indices: with indices {65,66,67} and map {2,0}, codes
      // become {67,65}. An out-of-range entry stops the loop with a log, and the remaining codes
      // stay 0.
      for (int i = 0; i < map.length; i++) {
        resolved[i] = indices[map[i]];
      }
    }
    catch (IndexOutOfBoundsException e)
    {
      TextSegmentIndex.LOG.error("Invalid index found for font lookup");
    }
    this.codes = resolved;
    this.advances = advances;
    this.scale = scale;
  }

  protected MappedTextSegment(Symbol target, String text, double[] advances, double scale) {
    super(target);
    int[] ints = new int[text.length()];
    for (int i = 0; i < ints.length; i++) {
      ints[i] = text.charAt(i);
    }
    this.codes = ints;
    this.advances = advances;
    this.scale = scale;
  }

  public int[] getCodes() {
    return this.codes;
  }

  public String getText() {
    StringBuffer sb = new StringBuffer(this.codes.length);
    // Each code is cast to char, so values above 0xFFFF keep only their low 16 bits.
    for (int i = 0; i < this.codes.length; i++) sb.append((char)this.codes[i]);
    return sb.toString();
  }

  public boolean hasAdvances() {
    if (this.advances != null) return true;
    return false;
  }

  public double[] getAdvances() {
    return this.advances;
  }

  public double getScale() {
    return this.scale;
  }
}
