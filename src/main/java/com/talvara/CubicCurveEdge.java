package com.talvara;

import java.io.IOException;
import java.util.List;

/**
 * Holds an end point plus two control points, and draws the cubic curve as a chain of relative curve
 * records.
 */
public class CubicCurveEdge extends Point2DHolder
{
  protected TwipPoint control1;
  protected TwipPoint control2;
  protected static Logger2 logger = LogFactory2.getLog(CubicCurveEdge.class);

 public TwipPoint getControl1()
  {
    return control1;
  }
  
  public TwipPoint getControl2()
  {
    return control2;
  }
  
  public CubicCurveEdge(double x,
                   double y,
                   double cx1,
                   double cy1,
                   double cx2,
                   double cy2)
  {
    super(x, y);
    control1 = new TwipPoint(cx1, cy1);
    control2 = new TwipPoint(cx2, cy2);
  }

  /** Transform all the coordinates by the offset specified. */
  public void setCoordinates(double x, double y)
  {
    super.setCoordinates(x,y);
    control1.translate(x,y);
    control2.translate(x,y);
  }
  
  /**
   * Flattens the curve into sub-curves and emits each one relative to
   * the previous end point.
   */
  public void apply(ShapeWriter emitter, ShapeStyleState state)
    throws IOException
  {
    int prevEndX = state.penX;
    int prevEndY = state.penY;
    // The state holds twips; dividing by 20 gives the units TwipPoint is built from, so 100 twips
    // becomes 5.0.
    TwipPoint p1 = new TwipPoint(prevEndX/20.0, prevEndY/20.0);
    List subCurves = CurveFlattener.flattenCurve(p1, control1, control2, point);
    
    // Each sub-curve is sent relative to the previous end. With previous end (100,200), start
    // (140,260) and end (180,300), curveTo gets (40,60,40,40). If there are no sub-curves, the
    // state keeps its values.
    for (int i = 0; i < subCurves.size(); i++) {
      TwipPoint[] p = (TwipPoint[]) subCurves.get(i);
      TwipPoint start = p[0];
      TwipPoint end = p[1];
      
      int endX = end.getTwipsX();
      int endY = end.getTwipsY();
      int startX = start.getTwipsX();
      int startY = start.getTwipsY();
      
      int deltaX = endX - startX;
      int deltaY = endY - startY;
      
      int startDeltaX = startX - prevEndX;
      int startDeltaY = startY - prevEndY;
      emitter.curveTo(startDeltaX,  startDeltaY, deltaX, deltaY);
      
      prevEndX = endX;
      prevEndY = endY;
    }
    // Saves the last end so the next segment continues from it.
    state.penX = prevEndX;
    state.penY = prevEndY;
  }
  
  public Object accept(Visitor v, Object context) throws Exception 
  {  
    return v.visit(this, context);
  }

}
