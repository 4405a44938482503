package com.talvara;

/**
 * Symbol placed with a matrix, a color transform and a depth.
 */
public abstract class PlacedShape extends ModifiableSymbol
{
  protected TransformMatrix matrix;
  protected ColorTransform2 colorTransform;
  protected int depth;

  protected PlacedShape(Symbol target, int id, TransformMatrix matrix, ColorTransform2 colorTransform, int depth)
  {
    super(target, id);
    // References are stored as given.
    this.matrix = matrix;
    this.colorTransform = colorTransform;
    this.depth = depth;
  }

  public TransformMatrix getMatrix() {
    return this.matrix;
  }

  public ColorTransform2 getColorTransform() {
    return this.colorTransform;
  }

  public int getDepth() {
    return this.depth;
  }
}
