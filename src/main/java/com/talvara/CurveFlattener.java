package com.talvara;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts Bezier curves to lines for SWF encoding.
 */
public class CurveFlattener
{
	/**
	 * Computes the intersection of two lines. If both lines are vertical or parallel, null is
	 * returned.
	 */
	protected static TwipPoint intersect(TwipPoint l11, TwipPoint l12, TwipPoint l21, TwipPoint l22) {
		// The second line is measured from l22 toward l21; the slope is the same either way.
		double x1 = l11.getX(), y1 = l11.getY(), x2 = l22.getX(), y2 = l22.getY();
		double dx1 = l12.getX() - x1, dx2 = l21.getX() - x2;
		if ((dx1 == 0) && (dx2 == 0)) return null;
		double m1 = (l12.getY() - y1)/dx1, m2 = (l21.getY() - y2)/dx2;
		// Parallel sloped lines have no intersection; m1 - m2 = 0 would divide by zero below.
		if (m1 == m2) return null;
		if (dx1 == 0) return new TwipPoint(x1, m2*(x1 - x2) + y2);
		if (dx2 == 0) return new TwipPoint(x2, m1*(x2 - x1) + y1);
	
		double x = (-m2*x2 + y2 + m1*x1 - y1)/(m1 - m2);
		double y = m1*(x - x1) + y1;
		return new TwipPoint(x, y);
	}

	/**
	 * Computes the midpoint between two points.
	 */
	protected static TwipPoint midpoint(TwipPoint p1, TwipPoint p2) {
		return new TwipPoint((p1.getX() + p2.getX())/2.0, (p1.getY() + p2.getY())/2.0);
	}

	/**
	 * Subdivides a cubic curve into two smaller curves.
	 */
	protected static TwipPoint[][] subdivide(TwipPoint p1, TwipPoint c1, TwipPoint c2, TwipPoint p2) {
		// Halving at t = 0.5; e.g. (0,0),(0,8),(8,8),(8,0) splits at sub6 = (4,6), the curve's own
		// midpoint.
		TwipPoint sub1 = midpoint(p1, c1);
		TwipPoint sub2 = midpoint(c1, c2);
		TwipPoint sub3 = midpoint(c2, p2);
		
		TwipPoint sub4 = midpoint(sub1, sub2);
		TwipPoint sub5 = midpoint(sub2, sub3);
		
		TwipPoint sub6 = midpoint(sub4, sub5);
		
		TwipPoint[] s1 = new TwipPoint[] { p1, sub1, sub4, sub6 };
		TwipPoint[] s2 = new TwipPoint[] { sub6, sub5, sub3, p2 };
		return new TwipPoint[][] { s1, s2 };
	}

	/**
	 * Recursively flattens a curve: if the squared error of approximating it with a single
	 * segment through the intersection of its control lines is no more than epsilon, that
	 * segment is added; otherwise the curve is split and each half is flattened.
	 */
	protected static void flattenRecursive(List dest, TwipPoint p1, TwipPoint c1, TwipPoint c2, TwipPoint p2, double epsilon) {
		TwipPoint split = intersect(p1, c1, c2, p2);
		// Both control lines vertical or parallel: the midpoint of the controls is used as the
		// quadratic control.
		if (split == null) split = midpoint(c1, c2);
		double error = epsilon - 1.0;
		
		if (split != null) {
			// Difference between the quadratic through split and the cubic at t = 0.5: (p1 + 2s +
			// p2)/4 minus (p1 + 3c1 + 3c2 + p2)/8.
			double ax = (p1.getX() + p2.getX() + 4*split.getX() - 3*(c1.getX() + c2.getX()))/8;
			double ay = (p1.getY() + p2.getY() + 4*split.getY() - 3*(c1.getY() + c2.getY()))/8;
			error = ax*ax + ay*ay;
		}
		
		if (error > epsilon) {
			TwipPoint[][] subsections = subdivide(p1, c1, c2, p2);
			TwipPoint[] s1 = subsections[0], s2 = subsections[1];
			// The left half goes first so segments are appended in order from p1 to p2.
			flattenRecursive(dest, p1, s1[1], s1[2], s1[3], epsilon);
			flattenRecursive(dest, s2[0], s2[1], s2[2], p2, epsilon);
		}
		else dest.add(new TwipPoint[] { split, p2 });
	}
	
	/**
	 * Recursively flattens a cubic curve, returning a list of { control point, end point } pairs.
	 */
	public static List flattenCurve(TwipPoint p1, TwipPoint c1, TwipPoint c2, TwipPoint p2) {
		ArrayList result = new ArrayList();
		// 1.0 bounds the squared midpoint error, i.e. a distance of at most 1 unit.
		flattenRecursive(result, p1, c1, c2, p2, 1.0);
		return result;
	}
	
	protected static Logger2 log = LogFactory2.getLog(CurveFlattener.class);
}
