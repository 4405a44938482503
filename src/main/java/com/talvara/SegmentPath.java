package com.talvara;

import java.io.IOException;
import java.util.List;

/**
 * Holds a base point plus start and end points, and draws the path as a chain of relative curve
 * records.
 */
public class SegmentPath extends Point2DHolder
{
  protected TwipPoint startPoint;
  protected TwipPoint endPoint;
  protected static Logger2 logger = LogFactory2.getLog(SegmentPath.class);

 public TwipPoint getStartPoint()
  {
    return startPoint;
  }
  
  public TwipPoint getEndPoint()
  {
    return endPoint;
  }
  
  public SegmentPath(double d,
                   double d2,
                   double d3,
                   double d4,
                   double d5,
                   double d6)
  {
    super(d, d2);
    startPoint = new TwipPoint(d3, d4);
    endPoint = new TwipPoint(d5, d6);
  }

  /** Transform all the coordinates by the offset specified. */
  public void setCoordinates(double x, double y)
  {
    super.setCoordinates(x,y);
    startPoint.translate(x,y);
    endPoint.translate(x,y);
  }
  
  /**
   * Flattens the curve into sub-curves and emits each one relative to
   * the previous end point.
   */
  public void apply(ShapeWriter cc, ShapeStyleState state)
    throws IOException
  {
    int prevEndX = state.penX;
    int prevEndY = state.penY;
    // The state holds twips; dividing by 20 gives the units TwipPoint is built from, so 100 twips
    // becomes 5.0.
    TwipPoint p1 = new TwipPoint(prevEndX/20.0, prevEndY/20.0);
    List subCurves = CurveFlattener.flattenCurve(p1, startPoint, endPoint, point);
    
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
      cc.curveTo(startDeltaX,  startDeltaY, deltaX, deltaY);
      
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
