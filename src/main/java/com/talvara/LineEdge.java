/*
 * Draws a straight edge from the style's current pen position to this point and writes it through
 * lineTo as relative deltas. apply picks the dashed or the solid path from the current line style.
 * Both paths leave penX and penY at this point's twip coordinates, so the next edge starts where
 * this one ended.
 */
package com.talvara;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LineEdge extends Point2DHolder
{
	public LineEdge( double x, double y )
	{
		super( x, y );
	}

	public void apply( ShapeWriter emitter, ShapeStyleState style )
		throws IOException
	{
		style.markDirty();
		StrokeStyle stroke = style.currentLineStyle();
		if ( stroke instanceof DashedStroke )
		{
			drawDashed( emitter, style, (DashedStroke) stroke );
		}
		else
		{
			drawSolid( emitter, style );
		}
	}

	protected void drawSolid( ShapeWriter emitter,
		ShapeStyleState style )
		throws IOException
	{
		int x = point.getTwipsX();
		int y = point.getTwipsY();
		// penX and penY hold the current pen x and y. The delta is taken from them and
		// then added back, so they end at this point.
		int dx = x - style.penX;
		int dy = y - style.penY;
		emitter.lineTo( dx, dy );
		style.penX += dx;
		style.penY += dy;
	}

	protected void drawDashed( ShapeWriter emitter,
		ShapeStyleState style, DashedStroke dashes )
		throws IOException
	{
		double[] values = dashes.getValues();
		double[] scaledDashes = new double[ values.length ];
		for ( int i=0 ; i<scaledDashes.length ; i++ )
		{
			// Each dash length is multiplied by 20 before it is compared with the twip distance
			// below.
			scaledDashes[i] = 20 * values[i];
		}

		int currentX = style.penX;
		int currentY = style.penY;
		int finalX = point.getTwipsX();
		int finalY = point.getTwipsY();

	 	double length = Math.sqrt( (finalX - style.penX)
	 		* (finalX - style.penX) + (finalY - style.penY)
	 		* (finalY - style.penY) );
	 	double xFraction = (finalX - currentX) / length;
	 	double yFraction = (finalY - currentY) / length;

	 	List points = new ArrayList();
	 	int index = 0;
	 	double dash = 0;
	 	double nextDash = scaledDashes[index];
	 	// Cycles through the dash lengths and records a break while the running total stays
	 	// strictly below the edge length; e.g. with the pen at (0,0), the point at (100,0) and
	 	// scaled dashes 40 and 20, breaks fall at 40 and 60, and then the end point 100 is added.
	 	while ( dash + nextDash < length )
	 	{
	 		dash += nextDash;
	 		points.add(
	 		 	new TwipPoint( currentX + dash * xFraction,
	 		 		currentY + dash * yFraction ) );
	 		index = (index + 1) % scaledDashes.length;
	 		nextDash = scaledDashes[index];
	 	}
	 	points.add( new TwipPoint( finalX, finalY ) );

		boolean draw = false;
		for ( int i=0 ; i<points.size() ; i++ )
		{
			TwipPoint pt = (TwipPoint) points.get( i );
			if ( i == points.size() - 1 )
			{
				draw = false;	// force last point to be coded as a point
			}
			// Rounded points become the new current position, so the deltas add up exactly to the
			// final point minus the start.
			int x = (int) Math.round( pt.x );
			int y = (int) Math.round( pt.y );
			int dx = x - currentX;
			int dy = y - currentY;
			if ( draw )
			{
				// Alternate segments are stroked with line style 0, and then the state's index is
				// restored so later edges keep their style.
				emitter.selectLineStyle( 0 );
				emitter.lineTo( dx, dy );
				emitter.selectLineStyle( style.lineStyleIndex );
			}
			else
			{
				emitter.lineTo( dx, dy );
			}
			draw = !draw;

			currentX = x;
			currentY = y;
		}

		style.penX = finalX;
		style.penY = finalY;
	}

	public Object accept( Visitor visitor, Object context )
		throws Exception
	{
		return visitor.visit( this, context );
	}
}
