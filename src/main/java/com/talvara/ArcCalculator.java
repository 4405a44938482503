package com.talvara;

public class ArcCalculator {
	
	private static Logger2 LOG = LogFactory2.getLog(ArcCalculator.class);

	/**
	 * Finds the arc centre and passes it with the endpoints to the renderer; returns true or
	 * throws.
	 */
	public static boolean drawArc( Renderer tableBuilder, ArcParams object ) throws PathException {
		if(!object.isValid()) {
			throw new PathException("Invalid arc parameters - some missing");
		}
		// Relative arcs are offset by the getSmoothing point, which must exist.
		if(object.relative) {
			TwipPoint startPoint = tableBuilder.getSmoothing();
			if(startPoint == null) {
				throw new PathException("NO starting point specified for relative arc");
			}
			object.offsetBy(startPoint.getX(), startPoint.getY());
		}
        if(object.startX == object.endX && object.startY == object.endY) {
            throw new InvalidPathException("Start and endpoints of arc the same so ignoring arc" );
        }
        // A zero radius adds curveTo to the end point, then still throws.
        if(object.radiusX == 0 || object.radiusY == 0) {
            tableBuilder.curveTo(object.endX, object.endY);
            throw new InvalidPathException("One of radii is zero - replacing with straight line" );
        }
		
		 double xp1 = object.halfDeltaX();
		 double yp1 = object.halfDeltaY();
		
		 double lambda = Math.pow(xp1, 2.0)/Math.pow(object.radiusX, 2.0) + Math.pow(yp1, 2.0)/Math.pow(object.radiusY, 2.0);
		 boolean scaled = false;

		 // Radii too short to span the endpoints grow by sqrt(lambda). For example, xp1 2 and yp1
		 // 0 with radii 1 give lambda 4, so both radii become 2.
		 if(lambda > 1.0) {
			double lambdaSqrt = Math.sqrt(lambda);
			object.radiusX *= lambdaSqrt;
			object.radiusY *= lambdaSqrt;
			// update values
			xp1 = object.halfDeltaX();
			yp1 = object.halfDeltaY();
			scaled = true;
		}
		
		// cx', cy'
		double cxp = 0.0;
		double cyp = 0.0;
		double rxSquared = Math.pow(object.radiusX, 2.0);
		double rySquared = Math.pow(object.radiusY, 2.0);
		double xSquared = Math.pow(xp1, 2.0);
		double ySquared = Math.pow(yp1, 2.0);
		double quotient = 0.0;
		// When scaled, quotient stays zero, which puts the centre at the chord midpoint.
		if(!scaled) {
			quotient = Math.sqrt((rxSquared*rySquared - rxSquared*ySquared - rySquared*xSquared)/(rxSquared*ySquared + rySquared*xSquared));
		}
		// Chooses between the two candidate centres: -1 when clockwise equals largeArc.
		int sign = (object.clockwise == object.largeArc)? -1 : 1;
		cxp = sign * quotient *  (object.radiusX * yp1/object.radiusY);
		cyp = sign * quotient *  ( - object.radiusY * xp1/object.radiusX);
		double centreX = (object.cos * cxp - object.sin * cyp) + (object.startX + object.endX)/2.0;
		double centreY = (object.sin * cxp + object.cos * cyp) + (object.startY + object.endY)/2.0;
		LOG.debug("StartX = " + object.startX + ", StartY = " + object.startY + "endX = "
                  + object.endX + ", endY = "+ object.endY);

		LOG.debug("CentreX = " + centreX + ", CentreY = " + centreY + ", Clockwise=" +
				object.clockwise + ", large = " + object.largeArc);
		tableBuilder.addTransformedArc(object.startX, object.startY, centreX, centreY,
                   object.endX, object.endY, object.radiusX, object.radiusY, object.rotation, object.clockwise);
		return true;

	}

}
