package com.talvara;

import java.io.IOException;

/**
 * A class representing a stroke (line).
 */
public class StrokeStyle extends ShapeElement
{
  protected double width;
  protected RgbColor color;

  public double getWidth()
  {
    return width;
  }
  
  public RgbColor getColor()
  {
    return color;
  }
  
 /**
   * Construct a brush of the specified colour and with the
   * specified stroke width (in pixels).
   */
  public StrokeStyle(double width_,
                       RgbColor color_)
  {
    width = width_;
    color = color_;
  }

  /**
   * Widths are compared with ==. A StrokeStyle whose colour is null throws here.
   */
  public boolean equals(Object x)
  {
    boolean rv = false;
    if (x instanceof StrokeStyle) {
      StrokeStyle xx = (StrokeStyle)x;
      rv = (xx.width == width) && (xx.color.equals(color));
    }
    return rv;
  }

  public int hashCode()
  {
    return color.getRed() << 24 + color.getGreen() << 16 +
           color.getBlue() << 8 + (int)(width*100);
  }

  /**
   * Draw in the outline.
   */
  public void apply(ShapeWriter cc, ShapeStyleState state)
    throws IOException
  {
    // Styles have changed - add them in to the state
    if (state.isDirty()) {
      if (!state.isLinesOpen()) state.beginLines();
      
      state.addLineStyle(this);
    }
    // The width is sent in twips, rounded: 1.5 becomes 30.
    cc.addStrokeStyle((int)Math.round(width*20), color);
  }
  
  public Object accept(Visitor v, Object context) throws Exception 
  {  
    return v.visit(this, context);
  }
}
