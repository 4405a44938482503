package com.talvara;

import java.io.IOException;

/**
 * A segment from the inherited point to an endpoint.
 */
public class LineSegment extends Point2DHolder
{
	/**
	 * Holds the segment's endpoint.
	 */
	protected TwipPoint end;

	/**
	 * Returns the segment's endpoint.
	 */
	public TwipPoint getEnd() { return end; }

	/**
	 * Returns the segment's endpoint X.
	 */
	public double getEndX() { return end.getX(); }

	/**
	 * Returns the segment's endpoint Y.
	 */
	public double getEndY() { return end.getY(); }

	/**
	 * Creates a segment with the given point and endpoint.
	 */
	public LineSegment(double px, double py, double epx, double epy) {
		super(px, py);
		end = new TwipPoint(epx, epy);
	}
	
	/**
	 * Translates the point and the endpoint.
	 */
	public void setCoordinates(double newX, double newY) {
		super.setCoordinates(newX, newY);
		end.translate(newX, newY);
	}

	/**
	 * Writes the record for this segment to the given writer and updates the current position.
	 */
	public void apply(ShapeWriter memberObj, ShapeStyleState shapeState) throws IOException {
		shapeState.markDirty();
		
		int iPX = point.getTwipsX();
		int iPY = point.getTwipsY();
		
		int iEPX = end.getTwipsX();
		int iEPY = end.getTwipsY();
		
		int iCX = iPX - iEPX;
		int iCY = iPY - iEPY;
		
		// The offset to the endpoint is taken from the position left by the previous record; e.g.
		// stored 100 and endpoint 160 give 60.
		int iPAX = iEPX - shapeState.penX;
		int iPAY = iEPY - shapeState.penY;
		
		// The stored position becomes this segment's start point, which the next record measures
		// from.
		shapeState.penX = iPX;
		shapeState.penY = iPY;
		
		memberObj.curveTo(iPAX, iPAY, iCX, iCY);
	}

	public Object accept(Visitor visitor, Object data) throws Exception {
		return visitor.visit(this, data);
	}
}
