/*
 * Adds placement values to a DisplayListCommand, which keeps the symbol and depth; all values are
 * set once at construction and are only read afterwards.
 */
package com.talvara;

/**
 * Symbol placed with a matrix, a color transform and a ratio.
 */
public abstract class PlacedShape extends DisplayListCommand
{
  protected TransformMatrix matrix;
  protected AlphaColorTransform colorTransform;
  protected int ratio;

  protected PlacedShape(Symbol target, int depth, TransformMatrix matrix, AlphaColorTransform colorTransform, int ratio)
  {
    super(target, depth);
    this.matrix = matrix;
    this.colorTransform = colorTransform;
    this.ratio = ratio;
  }

  public TransformMatrix getMatrix() {
    return this.matrix;
  }

  public AlphaColorTransform getColorTransform() {
    return this.colorTransform;
  }

  public int getRatio() {
    return this.ratio;
  }
}
