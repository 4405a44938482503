package com.talvara;

import java.io.IOException;

/**
 * A segment from the inherited point to an endpoint.
 */
public class CurveEdge extends Point2DHolder
{
	/**
	 * Holds the segment's endpoint.
	 */
	protected TwipPoint control;

	/**
	 * Returns the segment's endpoint.
	 */
	public TwipPoint getControl() { return control; }

	/**
	 * Returns the segment's endpoint X.
	 */
	public double getControlX() { return control.getX(); }

	/**
	 * Returns the segment's endpoint Y.
	 */
	public double getControlY() { return control.getY(); }

	/**
	 * Creates a segment with the given point and endpoint.
	 */
	public CurveEdge(double px, double py, double cx, double cy) {
		super(px, py);
		control = new TwipPoint(cx, cy);
	}
	
	/**
	 * Translates the point and the endpoint.
	 */
	public void setCoordinates(double newX, double newY) {
		super.setCoordinates(newX, newY);
		control.translate(newX, newY);
	}

	/**
	 * Writes the record for this segment to the given writer and updates the current position.
	 */
	public void apply(BytecodeEmitter emitter, ShapeStyleState shapeState) throws IOException {
		shapeState.markDirty();
		
		int anchorX = point.getTwipsX();
		int anchorY = point.getTwipsY();
		
		int controlX = control.getTwipsX();
		int controlY = control.getTwipsY();
		
		int anchorDeltaX = anchorX - controlX;
		int anchorDeltaY = anchorY - controlY;
		
		// The offset to the endpoint is taken from the position left by the previous record; e.g.
		// stored 100 and endpoint 160 give 60.
		int controlDeltaX = controlX - shapeState.endIndex;
		int controlDeltaY = controlY - shapeState.startIndex;
		
		// The stored position becomes this segment's start point, which the next record measures
		// from.
		shapeState.endIndex = anchorX;
		shapeState.startIndex = anchorY;
		
		emitter.curveTo(controlDeltaX, controlDeltaY, anchorDeltaX, anchorDeltaY);
	}

	public Object accept(Visitor visitor, Object data) throws Exception {
		return visitor.visit(this, data);
	}
}
