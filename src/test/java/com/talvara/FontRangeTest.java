/*
 * Checks FontRange's text form and its set operations. Codes are compared as the lists its
 * iterator yields, and a negated empty range stands for every code.
 */
package com.talvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class FontRangeTest {

    /**
     * Collects the codes in iteration order, so two ranges compare equal only if they yield the
     * same codes in the same order.
     */
    private static List codes(FontRange range) {
        List result = new ArrayList();
        for (Iterator i = range.iterator(); i.hasNext();)
            result.add(i.next());
        return result;
    }

    @Test
    public void theTextFormReadsBackAsTheSameCodes() throws Exception {
        FontRange range = new FontRange(new int[] {'A', 'B', 'C', 'D', 'x', '5', ',', '-', ' ', 233});
        String text = range.toString();
        // In this text form the codes come out in ascending order, and the run A to D shrinks to
        // [A-D]; the space and the code 233 appear as decimal numbers, and the comma, hyphen and
        // digit each get a backslash.
        assertEquals("32, \\,, \\-, \\5, [A-D], x, 233", text);
        FontRange back = new FontRangeParser().parse("fontRange", text);
        assertEquals(codes(range), codes(back));
        assertTrue(new FontRangeParser().parse("fontRange", "ALL").isAll());
    }

    @Test
    public void theSetOperationsTheFontCollectorUses() {
        FontRange font = new FontRange(new int[] {'A', 'B'});
        FontRange run = new FontRange(new int[] {'B', 'C'});
        assertFalse(font.contains(run));
        // With font {A,B} and run {B,C}, font.subtract(run) yields {C}: the run's codes that the
        // font lacks.
        assertEquals(codes(new FontRange(new int[] {'C'})), codes(font.subtract(run)));
        assertEquals(codes(new FontRange(new int[] {'B'})), codes(FontRange.intersect(font, run)));
        FontRange all = new FontRange();
        // Negating an empty range makes it cover every code, so it contains any run and
        // intersecting with it returns the run unchanged.
        all.setNegated(true);
        assertTrue(all.contains(run));
        assertEquals(codes(run), codes(FontRange.intersect(all, run)));
        assertTrue(new FontRange().isEmpty());
        assertFalse(all.isEmpty());
    }
}
