package com.talvara;

import java.io.IOException;

/**
 * A quadratic curve from the current point to the inherited point, bent by a control point.
 */
public class CurveEdge extends Point2DHolder
{
	/**
	 * Holds the curve's control point.
	 */
	protected TwipPoint control;

	/**
	 * Returns the curve's control point.
	 */
	public TwipPoint getControl() { return control; }

	/**
	 * Returns the curve's control point X.
	 */
	public double getControlX() { return control.getX(); }

	/**
	 * Returns the curve's control point Y.
	 */
	public double getControlY() { return control.getY(); }

	/**
	 * Creates a curve to the given point with the given control point.
	 */
	public CurveEdge(double px, double py, double cx, double cy) {
		super(px, py);
		control = new TwipPoint(cx, cy);
	}
	
	/**
	 * Translates the point and the control point.
	 */
	public void setCoordinates(double newX, double newY) {
		super.setCoordinates(newX, newY);
		control.translate(newX, newY);
	}

	/**
	 * Writes the record for this segment to the given writer and updates the current position.
	 */
	public void apply(ShapeWriter emitter, ShapeStyleState shapeState) throws IOException {
		shapeState.markDirty();
		
		int anchorX = point.getTwipsX();
		int anchorY = point.getTwipsY();
		
		int controlX = control.getTwipsX();
		int controlY = control.getTwipsY();
		
		int anchorDeltaX = anchorX - controlX;
		int anchorDeltaY = anchorY - controlY;
		
		// The offset to the control point is taken from the position the previous record left; e.g.
		// stored 100 and control point 160 give 60.
		int controlDeltaX = controlX - shapeState.penX;
		int controlDeltaY = controlY - shapeState.penY;
		
		// The stored position becomes this curve's end point, which the next record measures
		// from.
		shapeState.penX = anchorX;
		shapeState.penY = anchorY;
		
		emitter.curveTo(controlDeltaX, controlDeltaY, anchorDeltaX, anchorDeltaY);
	}

	public Object accept(Visitor visitor, Object data) throws Exception {
		return visitor.visit(this, data);
	}
}
