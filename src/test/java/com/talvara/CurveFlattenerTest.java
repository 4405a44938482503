package com.talvara;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * Cubic curves flattened to quadratic segments, as RVML curves are written to SWF.
 */
public class CurveFlattenerTest {

    @Test
    public void aCubicWithParallelControlLinesBecomesOneSegment() {
        // a straight line drawn as a cubic: both control lines have slope 1
        List segments = CurveFlattener.flattenCurve(new TwipPoint(0, 0), new TwipPoint(1, 1),
                new TwipPoint(2, 2), new TwipPoint(3, 3));
        assertEquals(1, segments.size());
        TwipPoint[] segment = (TwipPoint[]) segments.get(0);
        assertEquals(new TwipPoint(1.5, 1.5), segment[0]);
        assertEquals(new TwipPoint(3, 3), segment[1]);
    }
}
