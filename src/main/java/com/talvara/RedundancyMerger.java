/*
 * Collapses symbols whose glyph-collector definitions share a text style into one collector.
 * mergeDuplicates groups symbols by font-source style, giving style-less collectors a generated
 * style, then merges each group of two or more: the font data with most segments is copied, the
 * others merged in, and every symbol redefined to one new collector.
 */
package com.talvara;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RedundancyMerger {
   static Logger2 log = LogFactory2.getLog(RedundancyMerger.class);
   private MovieSymbolTable graph;
   private Movie context;
   private List groups = new ArrayList();
   private int nextId = 1;

   public RedundancyMerger(Movie context) {
        this.context = context;
        graph = context.getSymbolTable();
   }

   public void mergeDuplicates() {
        // group symbols together by font style
        Map groupedSymbols = groupByKey(graph.getSymbols());

        // merge glyph collectors within each style
        final Iterator i = groupedSymbols.values().iterator();
        while (i.hasNext()) {
            final List value = (List) i.next();
            if (value.size() > 1) {
                mergeGroup(value);
            }
        }
    }
    
	/**
	 * Groups symbols by font style.
	 * 
	 * @return map of style to list of symbols
	 */
	private Map groupByKey(final Collection symbols) {
	    // Grouping relies on TextStyle equals and hashCode; symbols whose definitions are not
	    // glyph collectors are ignored.
	    Map groups = new HashMap();
	    List unstyled = new ArrayList();

	    final Iterator i = symbols.iterator();
	    while (i.hasNext()) {
	        final Symbol symbol = (Symbol) i.next();

	        if (symbol.getDefinition() instanceof GlyphCollector) {

	            final GlyphCollector col = (GlyphCollector) symbol.getDefinition();
	            final TextStyle key = col.getFontSource().getSource();
	            // Style-less symbols wait until all styled keys are in the map, so generated keys
	            // can avoid them.
	            if (key == null) {
	                unstyled.add(symbol);
	                continue;
	            }

	            List group = (List) groups.get(key);
	            if (group == null) {
	                group = new ArrayList();
	                groups.put(key, group);
	            }
	            group.add(symbol);
	        }
	    }

	    // handle any unstyled symbols
	    if (!unstyled.isEmpty()) {
	        // assigns generated styles as needed
	        final Iterator ui = unstyled.iterator();
	        // These symbols only receive a generated style here; they are not added to the
	        // returned map.
	        while (ui.hasNext()) {
	            final Symbol symbol = (Symbol) ui.next();
	            final GlyphCollector col = (GlyphCollector) symbol.getDefinition();
	            // If several symbols share one font source, the first call sets its style, so this
	            // check stops later ones from getting another.
	            if (col.getFontSource().getSource() == null)
	                createSystemKey(col, symbol, groups);
	        }
	    }

	    return groups;
	}
    
	private void mergeGroup(List group) {
	    int maxSize = 0;
	    int maxIndex = 0;
	    
	    GlyphCollector[] groupedColls = new GlyphCollector[group.size()];
	    FontRange range = new FontRange();

	    // prepare to merge
	    for (int i = 0; i < group.size(); i++) {
	        GlyphCollector col = (GlyphCollector) ((Symbol) group.get(i)).getDefinition();
	        groupedColls[i] = col;
	        range.add(col.getFontRange());
	        
	        final List fontSrcSegments = col.getFontSource().getSegments();
	        // Strictly greater means ties keep the earliest; segment counts 2, 5, 5 pick index 1.
	        if (fontSrcSegments.size() > maxSize) {
	            maxIndex = i;
	            maxSize = fontSrcSegments.size();
	        }
	    }

	    final FontData merged = groupedColls[maxIndex].getFontSource();
	    // Merging goes into the copyOf result, not into the chosen font data itself.
	    final FontData copy = FontData.copyOf(merged);

	    // contents of target group merged into new segment
	    for (int i = 0; i < groupedColls.length; i++) {
	        if (i == maxIndex) 
	            continue;

	        FontData src = groupedColls[i].getFontSource();
	        // Font data identical to the base is skipped so it is not merged into its own copy.
	        if (src != merged)
	            mergeInto(copy, src);
	    }

	    GlyphCollector col = new GlyphCollector();
	    col.setFontSource(copy);
	    col.setFontRange(range);

	    for (int i = 0; i < group.size(); i++) {
	        final Symbol symbol = (Symbol) group.get(i);
	        // All symbols, the base's included, end up sharing this single collector instance.
	        graph.setDefinition(symbol, col);
	    }
	}

	/**
	 * Merges contents of source segment into target.
	 */
	protected void mergeInto(FontData target, FontData source) {
	    target.merge(source);
	}

	protected TextStyle createSystemKey(GlyphCollector col, Symbol symbol, Map groups) {
	    TextStyle key = null;

	    // find an unused key
	    while (true) {
	        // Tries SystemDefined_1, SystemDefined_2 and so on; nextId advances on every try,
	        // including rejected ones.
	        key = new TextStyle("SystemDefined_" + nextId++, false, false);
	        if (!groups.containsKey(key))
	            break;
	    }

	    final FontData source = col.getFontSource();
	    source.setSource(key);

	    // assign sequential index positions to the symbol
	    final int count = source.getSegments().size();
	    // Identity order: with three segments the indices are 0, 1, 2.
	    final int[] indices = new int[count];
	    for (int i = 0; i < count; i++) 
	        indices[i] = i;

	    // The same indices go to the movie's segment index and, next, to the font source's
	    // reorder.
	    context.getSegmentIndex().setGlyphIndices(symbol, indices);

	    // also write the indices back to the segment
	    source.reorder(indices);
	    
	    // give the collector an enabled shape state
	    final FontRange range = new FontRange();
	    range.setNegated(true);
	    col.setFontRange(range);

	    return key;
	}

}
