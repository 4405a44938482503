/*
 * Converts an arc given by endpoints, radii, rotation and clockwise and large-arc flags into a
 * centre point and hands all of it to the renderer. Radii too small to span the endpoints are
 * enlarged on the ArcParams object itself.
 */
package com.talvara;

public class ArcCalculator {
	
	private static Logger2 LOG = LogFactory2.getLog(ArcCalculator.class);

	public static boolean drawArc( Renderer renderer, ArcParams arc ) throws PathException {
		if(!arc.isValid()) {
			throw new PathException("Invalid arc parameters - some missing");
		}
		// Relative arcs are offset by the current point, which must exist.
		if(arc.relative) {
			TwipPoint startPoint = renderer.getCurrentPoint();
			if(startPoint == null) {
				throw new PathException("NO starting point specified for relative arc");
			}
			arc.offsetBy(startPoint.getX(), startPoint.getY());
		}
        // Coincident endpoints, checked after any relative offset, define no arc, so this throws
        // before anything is drawn.
        if(arc.startX == arc.endX && arc.startY == arc.endY) {
            throw new InvalidPathException("Start and endpoints of arc the same so ignoring arc" );
        }
        if(arc.radiusX == 0 || arc.radiusY == 0) {
            // The straight segment is already added to the renderer when the exception leaves the
            // method.
            renderer.curveTo(arc.endX, arc.endY);
            throw new InvalidPathException("One of radii is zero - replacing with straight line" );
        }
		
		 double xp1 = arc.halfDeltaX();
		 double yp1 = arc.halfDeltaY();
		
		 // Lambda above 1 means the radii cannot reach both endpoints; e.g. xp1=3, yp1=0, rx=ry=1
		 // gives 9, so both radii become 3.
		 double lambda = Math.pow(xp1, 2.0)/Math.pow(arc.radiusX, 2.0) + Math.pow(yp1, 2.0)/Math.pow(arc.radiusY, 2.0);
		 boolean scaled = false;

		 if(lambda > 1.0) {
			double lambdaSqrt = Math.sqrt(lambda);
			arc.radiusX *= lambdaSqrt;
			arc.radiusY *= lambdaSqrt;
			// update values
			xp1 = arc.halfDeltaX();
			yp1 = arc.halfDeltaY();
			scaled = true;
		}
		
		// cx', cy'
		double cxp = 0.0;
		double cyp = 0.0;
		double rxSquared = Math.pow(arc.radiusX, 2.0);
		double rySquared = Math.pow(arc.radiusY, 2.0);
		double xSquared = Math.pow(xp1, 2.0);
		double ySquared = Math.pow(yp1, 2.0);
		double quotient = 0.0;
		// After scaling, the square-root argument is zero in exact arithmetic and rounding could
		// make it negative, so quotient stays 0 and the centre is the chord midpoint.
		if(!scaled) {
			quotient = Math.sqrt((rxSquared*rySquared - rxSquared*ySquared - rySquared*xSquared)/(rxSquared*ySquared + rySquared*xSquared));
		}
		// Picks which of the two candidate centres is used: -1 when clockwise equals largeArc,
		// otherwise 1.
		int sign = (arc.clockwise == arc.largeArc)? -1 : 1;
		cxp = sign * quotient *  (arc.radiusX * yp1/arc.radiusY);
		cyp = sign * quotient *  ( - arc.radiusY * xp1/arc.radiusX);
		double centreX = (arc.cos * cxp - arc.sin * cyp) + (arc.startX + arc.endX)/2.0;
		double centreY = (arc.sin * cxp + arc.cos * cyp) + (arc.startY + arc.endY)/2.0;
		LOG.debug("StartX = " + arc.startX + ", StartY = " + arc.startY + "endX = "
                  + arc.endX + ", endY = "+ arc.endY);

		LOG.debug("CentreX = " + centreX + ", CentreY = " + centreY + ", Clockwise=" +
				arc.clockwise + ", large = " + arc.largeArc);
		renderer.addTransformedArc(arc.startX, arc.startY, centreX, centreY,
                   arc.endX, arc.endY, arc.radiusX, arc.radiusY, arc.rotation, arc.clockwise);
		return true;

	}

}
