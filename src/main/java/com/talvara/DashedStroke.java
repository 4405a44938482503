package com.talvara;

/**
 * StrokeStyle that also carries an array of dash lengths.
 * 
 */
public class DashedStroke extends StrokeStyle {

  protected double[] values;

  /** 
   * @param  lineWidth   width of line
   * @param  color       line color
   * @param  samples     dash lengths
   */
  public DashedStroke(double lineWidth, RgbColor color, double[] samples) {
    super(lineWidth, color);
    // The array is kept by reference; getValues returns that same array.
    this.values = samples;
  }

  public double[] getValues() {
    return values;
  }
}
