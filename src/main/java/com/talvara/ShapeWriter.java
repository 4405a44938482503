/*
 * Adds style handling to the outline calls of OutlineWriter: selecting fill and line styles and
 * adding solid, gradient, bitmap and stroke entries. ShapeDefinition.write sends it fill styles,
 * then line styles, then edges, and finishes with endShape.
 */
package com.talvara;

import java.io.IOException;

/**
 * Every emit can throw IOException. The newStyles parameters alternate between boolean and int.
 */
public interface ShapeWriter extends OutlineWriter {
  public void selectFillStyle0(int i) throws IOException;
  public void selectFillStyle1(int i) throws IOException;
  public void selectLineStyle(int i) throws IOException;
  public void newStyles(boolean flag1, int flag2, boolean flag3, int flag4, boolean flag5, int flag6) throws IOException;
  public void addSolidFill(RgbColor ct) throws IOException;
  public void addGradientFill(TransformMatrix matrix, int param[], RgbColor ct[], boolean inLine) throws IOException;
  public void addBitmapFill(int flag, TransformMatrix matrix, boolean isStructural) throws IOException;
  public void addStrokeStyle(int id, RgbColor ct) throws IOException;
}
