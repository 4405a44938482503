/*
 * Drives SvgPathProcessor with SVG path, polyline and polygon strings and records each handler
 * event as a line of text in a Recorder. The tests then check the order and content of that text.
 * One processor is reused through load() between inputs. Its error handler gathers
 * SourceParseException entries tagged with the source name, and each parse method returns false
 * once an error was reported.
 */
package com.talvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * SVG path data (RvmlReader's Path, Polyline and Polygon elements) through SvgPathProcessor,
 * SvgPathLexer and SvgPathParser.
 */
public class SvgPathParserTest {

    /** Writes each path event as one short line. */
    static class Recorder implements SvgPathHandler {
        /**
         * Holds every event of one parse; the tests use a fresh Recorder for each input so events
         * of different paths never mix.
         */
        StringBuffer out = new StringBuffer();

        /**
         * Ending each event with a newline lets startsWith, endsWith and indexOf match whole
         * events rather than fragments.
         */
        private void add(String s) { out.append(s).append('\n'); }
        public void beginPath() { add("begin"); }
        public void closePath() { add("close"); }
        /**
         * The rel flag comes last on each line; the expectations below show "No" for upper-case
         * commands and "Yes" for lower-case ones, such as h and m.
         */
        public void moveTo(String x, String y, String rel) { add("M " + x + " " + y + " " + rel); }
        public void lineTo(String x, String y, String rel) { add("L " + x + " " + y + " " + rel); }
        public void hLineTo(String x, String rel) { add("H " + x + " " + rel); }
        public void vLineTo(String y, String rel) { add("V " + y + " " + rel); }
        public void cubicTo(String x1, String y1, String x2, String y2, String x, String y, String rel) {
            add("C " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + x + " " + y + " " + rel);
        }
        public void cubicPairTo(String x2, String y2, String x, String y, String rel) {
            add("S " + x2 + " " + y2 + " " + x + " " + y + " " + rel);
        }
        public void quadTo(String x1, String y1, String x, String y, String rel) {
            add("Q " + x1 + " " + y1 + " " + x + " " + y + " " + rel);
        }
        public void addPoint(String x, String y, String rel) { add("T " + x + " " + y + " " + rel); }
        public void arcTo(String rx, String ry, String rot, String large, String sweep, String x, String y, String rel) {
            add("A " + rx + " " + ry + " " + rot + " " + large + " " + sweep + " " + x + " " + y + " " + rel);
        }
    }

    @Test
    public void pathCommandsBecomeEventsInOrder() {
        Recorder r = new Recorder();
        // Mixes space and comma separators, relative lower-case commands, a number with an
        // exponent and a z between two subpaths.
        SvgPathProcessor p = new SvgPathProcessor("M 10 20 L 30,40 h 5 C 1 2 3 4 5 6 z m -1.5e1 2 l 3 4", "path");
        assertTrue(p.parsePath(r));
        String events = r.out.toString();
        assertTrue(events, events.startsWith("M 10 20 No\n"));
        // The check is > 0, not >= 0, because these events must come after the first move; "30,40"
        // must arrive as two separate numbers.
        assertTrue(events, events.indexOf("L 30 40 No\nH 5 Yes\nC 1 2 3 4 5 6 No\n") > 0);
        assertTrue(events, events.indexOf("close\n") > 0);
        // Numbers reach the handler as text, so "-1.5e1" is passed on unevaluated.
        assertTrue(events, events.indexOf("M -1.5e1 2 Yes\n") > 0);
        assertTrue(events, events.endsWith("L 3 4 Yes\n"));
    }

    @Test
    public void polylinesAndPolygonsAreMoveAndLines() {
        Recorder r = new Recorder();
        SvgPathProcessor p = new SvgPathProcessor("10,20 30,40 50,60", "polyline");
        assertTrue(p.parsePolyline(r));
        // In a polyline the first pair becomes an absolute move and every later pair an absolute
        // line, with no begin or close events.
        assertEquals("M 10 20 No\nL 30 40 No\nL 50 60 No\n", r.out.toString());
        r = new Recorder();
        p.load("0,0 10,0 10,10", "polygon");
        assertTrue(p.parsePolygon(r));
        // A polygon adds begin right after the move and close after the last line.
        assertEquals("M 0 0 No\nbegin\nL 10 0 No\nL 10 10 No\nclose\n", r.out.toString());
    }

    @Test
    public void aBadPathGathersTheErrorAndReturnsFalse() {
        SvgPathProcessor p = new SvgPathProcessor("M 10 20 L 30", "path");
        // "L 30" lacks its y number.
        assertFalse(p.parsePath(new Recorder()));
        assertFalse(p.getErrorHandler().getErrors().isEmpty());
        SourceParseException e = (SourceParseException) p.getErrorHandler().getErrors().get(0);
        // sourceName carries the second argument given to the constructor or to load.
        assertEquals("path", e.sourceName);
        // the next path starts with no errors
        p.load("M 1 2", "path");
        assertTrue(p.parsePath(new Recorder()));
        // a move with one number: the error is reported and the rest of the path is read
        Recorder r = new Recorder();
        p.load("M 10 L 20 30 L 40 50", "path");
        assertFalse(p.parsePath(r));
        // Exactly one error is kept, and the lines after the short move are still delivered.
        assertEquals(1, p.getErrorHandler().getErrors().size());
        assertTrue(r.out.toString(), r.out.toString().endsWith("L 40 50 No\n"));
        // a pair cut short by a comma, a negative radius, an H or V number cut short by a comma:
        // the error is reported and no missing number reaches the builder
        String[] cut = {"M 10, L 20 30", "M 50 50 A -25 25 0 0 1 0 0 L 10 10", "M 0 0 V 10, L 1 1", "M 0 0 H 5, L 2 2"};
        // Each string holds a single fault, and each is parsed into its own Recorder.
        for (String d : cut) {
            r = new Recorder();
            p.load(d, "path");
            assertFalse(p.parsePath(r));
            // Recorder concatenates arguments, so a null number would show up as the text "null";
            // its absence proves no missing value was passed on.
            assertFalse(d + "\n" + r.out, r.out.toString().contains("null"));
        }
    }
}
