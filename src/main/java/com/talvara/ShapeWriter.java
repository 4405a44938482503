package com.talvara;

import java.io.IOException;

/**
 * Every emit can throw IOException. The emitFlags parameters alternate between boolean and int.
 */
public interface ShapeWriter extends OutlineWriter {
  public void emitInt(int i) throws IOException;
  public void emitByte(int i) throws IOException;
  public void emitShort(int i) throws IOException;
  public void emitFlags(boolean flag1, int flag2, boolean flag3, int flag4, boolean flag5, int flag6) throws IOException;
  public void emitConstant(RgbColor ct) throws IOException;
  public void emitFunction(TransformMatrix matrix, int param[], RgbColor ct[], boolean inLine) throws IOException;
  public void emitMethodCall(int flag, TransformMatrix matrix, boolean isStructural) throws IOException;
  public void emitProperty(int id, RgbColor ct) throws IOException;
}
