/*
 * Walks the symbol table of a Movie and finds each symbol whose definition is a GlyphCollector
 * whose font reports no advance table. For that font it builds the table and overwrites glyph
 * advances with widths taken from the text runs indexed for that collector. applyAll drives the
 * walk and updateAdvances does the per-font work. The symbol table and segment index are fetched
 * once, in the constructor.
 */
package com.talvara;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Updates the glyph advances of text fonts from the matching text runs.
 * 
 */
public class AdvanceUpdater {
    static Logger2 log;

    private MovieSymbolTable displayList;
    private Movie context;
    private TextSegmentIndex placements;
    private List pending = new ArrayList();
    private int version = 1;

    public AdvanceUpdater(Movie sourceContext) {
        context = sourceContext;
        displayList = context.getSymbolTable();
        placements = context.getSegmentIndex();
    }

    public void applyAll() {
        Iterator iter = displayList.getSymbols().iterator();

        while (iter.hasNext()) {
            Symbol s = (Symbol) iter.next();

            if (s.getDefinition() instanceof GlyphCollector) {
                GlyphCollector text = (GlyphCollector) s.getDefinition();
                FontData font = text.getFontSource();

                // Fonts that already report an advance table are skipped.
                if (!(font.hasAdvanceTable())) {
                    updateAdvances(text, font);
                }
            }
        }
    }

    private void updateAdvances(GlyphCollector text, FontData font) {
        List runs = placements.getSegments(text);
        // The table is built before the run check, so a collector with no runs still gets one.
        font.buildAdvanceTable();

        if (runs.size() > 0) {
            Iterator iter = runs.iterator();

            while (iter.hasNext()) {
                TextRun placement = (TextRun) iter.next();

                if (placement.hasAdvances()) {
                    int[] idxs = placement.getCodes();
                    double[] widths = placement.getAdvances();
                    double scale = placement.getScale();
                    // Widths are rescaled by 51.2 divided by the run's scale: with scale 2.0 the
                    // factor is 25.6, so a width of 10 becomes an advance of 256.
                    double scaleAdj = 51.2D / scale;

                    for (int i = 0; i < idxs.length; i++) {
                        int idx = idxs[i];
                        double newAdv = widths[i] * scaleAdj;

                        GlyphEntry code = font.getGlyph(new Integer(idx));
                        double oldAdv = code.getAdvance();

                        code.setAdvance(newAdv);

                        // The new advance is stored in every case; only a changed value is logged.
                        if (oldAdv != newAdv) {
                            log.debug(
                                    new StringBuffer().append("Old Advance: ").append(oldAdv).append(", new Advance :").append(newAdv).toString());
                        }
                    }
                }
            }
        }
    }

    static {
        log = LogFactory2.getLog(AdvanceUpdater.class);
    }
}
