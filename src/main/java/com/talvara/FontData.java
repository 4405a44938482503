/*
 * Stores a font's glyph entries with a lookup from character code to entry, plus an optional
 * advance table and the text style the font came from. Entries arrive through addGlyph or merge,
 * or are renumbered by reorder. getGlyph and getOffset find them by code, and computeAdvances
 * walks a string through getOffset, passing each character's successor as the kerning partner.
 * buildAdvanceTable recomputes each entry's advance from its shape bounds and replaces the table,
 * and the active flag can only be cleared through setActive.
 */
package com.talvara;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps glyph segments in insertion order, plus indexMap from character code to position in
 * segments. Every mutator except setSource, setDeviceFont and buildAdvanceTable sets active back to true.
 */
public class FontData implements Serializable {
    protected TextStyle source = null;
    /**
     * Gives kerning in getOffset and holds the ascent, descent and leading set by
     * buildAdvanceTable; null means there is no table.
     */
    protected AdvanceTable advanceTable = null;
    protected boolean locked = false;
    protected boolean deviceFont = false;

    protected HashMap indexMap = new HashMap();
    protected ArrayList segments = new ArrayList();

    protected boolean active = true;

    protected FontProvider factory;

    private String name = null;
    
    public FontData() {
    }
    
    public void setStore(FontProvider f) {
        factory = f;
    }
    
    public FontProvider getStore() {
        return factory;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String n) {
        name = n;
    }

    public String getTextValue() {
        return source != null ? source.getName() : null;
    }

    public AdvanceTable getAdvanceTable() {
        return advanceTable;
    }

    public TextStyle getSource() {
        return source;
    }

    public boolean isBold() {
        return source != null ? source.isBold() : false;
    }

    public boolean isItalic() {
        return source != null ? source.isItalic() : false;
    }

    public boolean hasAdvanceTable() {
        if(advanceTable != null) {
            return true;
        }
        return false;
    }
    
    public boolean isActive() {
        return active;
    }
    
    public void setSource(TextStyle text) {
        source = text;
    }
    
    public void setDeviceFont(boolean flag) {
        deviceFont = flag;
    }

    public boolean isDeviceFont() {
        return deviceFont;
    }

    public List getSegments() {
        return Collections.unmodifiableList(segments);
    }

    /**
     * A fresh list of the indexed codes in HashMap iteration order, which is not insertion order.
     */
    public List getIndexKeys() {
        ArrayList list = new ArrayList();
        Iterator it = indexMap.keySet().iterator();
        while(it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * Each code is cast to char, which keeps only its low 16 bits.
     */
    public FontRange getIndexedChars() {
        FontRange range = new FontRange();
        Iterator it = indexMap.keySet().iterator();
        while(it.hasNext()) {
            range.add((char)((Integer)it.next()).intValue());
        }
        return range;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setActive(boolean flag) {
        active = flag;
    }

    /**
     * Only a real change of the lock raises active.
     */
    public void setLocked(boolean lock) {
        if(locked != lock) {
            locked = lock;
            active = true;
        }
    }

    /**
     * Tables are compared by reference, so setting the same table again leaves active unchanged.
     */
    public void setAdvanceTable(AdvanceTable text) {
        if(advanceTable != text) {
            advanceTable = text;
            active = true;
        }
    }

    /**
     * map must have one entry per segment; otherwise nothing changes and false is returned.
     * indexMap is rebuilt from scratch so that map[i] points to position i, and segment i gets
     * index map[i]. For example, map {65, 66} makes code 66 find position 1. If map repeats a
     * value, the later position wins.
     */
    public boolean reorder(int[] map) {
        if(map.length != segments.size()) {
            return false;
        }
        indexMap.clear();
        for(int i=0;i<map.length;i++) {
            Integer key = new Integer(i);
            Integer mapping = new Integer(map[i]);
            indexMap.put(mapping,key);
            ((GlyphEntry)segments.get(i)).setIndex(map[i]);
        }
        active = true;
        return true;
    }

    public boolean hasIndices() {
        if(indexMap.size() > 0) {
            return true;
        }
        return false;
    }

    public int getSegmentCount() {
        return segments.size();
    }

    /**
     * Segments with code -1 are appended but not indexed, so only getSegments reaches them. A
     * repeated code points to the newest segment, while the older one stays in the list.
     */
    public void addGlyph(GlyphEntry seg) {
        int pos = segments.size();
        int code = seg.getCode();
        if(code != -1) {        
            Integer key = new Integer(code);
            indexMap.put(key,new Integer(pos));
        }
        segments.add(seg);
        active = true;
    }

    /**
     * Only segments of other whose code is not yet indexed are appended, and those with code -1
     * are skipped. For example, with 3 segments here, other's codes 65 (already present) and 67
     * add only 67, at position 3.
     */
    public void merge(FontData other) {
        int pos = segments.size();
        Iterator it = other.getSegments().iterator();
        while(it.hasNext()) {
            GlyphEntry seg = (GlyphEntry)it.next();
            if(seg.getCode() != -1) {
                Integer key = new Integer(seg.getCode());
                if(!indexMap.containsKey(key)) {                
                    indexMap.put(key,new Integer(pos++));
                    segments.add(seg);
                }
            }
        }
        active = true;
    }

    /**
     * Segments and source are shared with text, and only advanceTable is copied. Segments with code -1
     * are left out. name and factory are not carried over, and active stays at its default true.
     */
    public static FontData copyOf(FontData text) {
        FontData copy = new FontData();
        Iterator it = text.getSegments().iterator();
        int i = 0;
        while(it.hasNext()) {
             GlyphEntry seg = (GlyphEntry)it.next();
             if(seg.getCode() != -1) {
                Integer key = new Integer(seg.getCode());
                copy.indexMap.put(key,new Integer(i++));
                copy.segments.add(seg);
             }
        }
        copy.locked = text.locked;
        copy.deviceFont = text.deviceFont;
        copy.source = text.source;
        if(text.advanceTable != null) {
            copy.advanceTable = AdvanceTable.copy(text.advanceTable);
        }
        return copy;
    }

    /**
     * Returns null when the code has no indexed segment.
     */
    public GlyphEntry getGlyph(Integer key) {
        Integer idx = (Integer)indexMap.get(key);
        if(idx != null) {
            return (GlyphEntry)segments.get(idx.intValue());
        }
        return null;
    }

    /**
     * Returns (advance + kerning) / 1024, or 0 for a code with no segment. Kerning is looked up
     * only when preceding is nonzero and advanceTable is set. Example: advance 512, kerning 0 gives 0.5.
     */
    public double getOffset(int index,int preceding) {
        double kerning = 0f, offset = 0f;
        if(preceding != 0 && advanceTable != null) {
            kerning = advanceTable.getAdvance(index,preceding);
        }
        Integer segidx = (Integer)indexMap.get(new Integer(index));
        if(segidx != null) {
            GlyphEntry seg = (GlyphEntry)segments.get(segidx.intValue());
            offset = (double)seg.getAdvance();
            offset += kerning;
        }
        else {
            return 0f;
        }
        return offset / 1024f;
    }

    /**
     * Each character except the last passes the next one as preceding, for kerning; the last
     * passes 0, so it gets no kerning. Each advance is offset * 20 * scale rounded to a whole
     * number, so 0.5 at scale 12 gives 120. text must hold at least one character, since the last
     * index is read unconditionally.
     */
    public double[] computeAdvances(double scale,String text) {
        char[] chars = text.toCharArray();
        double[] advances = new double[chars.length];
        for(int i=0;i<chars.length-1;i++) {
            advances[i] = (int)Math.round(getOffset((int)chars[i],(int)chars[i+1]) * 20 * scale);
        }
        double lastOff = getOffset((int)chars[chars.length-1],0);
        advances[chars.length-1] = (int)Math.round(lastOff * 20 * scale);
        return advances;
    }

    /**
     * Resets every segment's advance from its refreshed bounds. advanceTable is replaced by a new table
     * holding only ascent, descent and the largest stats[0], so any kerning in the old table is
     * gone.
     */
    public void buildAdvanceTable() {
        double xMax = 0, yMin = 0, yMax = 0;
        for(int i=0;i<segments.size();i++) {
            GlyphEntry seg = (GlyphEntry)segments.get(i);
            seg.getShape().close();
            double stats[] = seg.getShape().getBounds();
            if((int)seg.getCode() == 32) {
                // a space without width gets a fixed advance
                if(stats[2] == 0.0) {
                    seg.setAdvance(14.25);
                    // Skipping here keeps a blank space out of the extremes used for ascent,
                    // descent and leading.
                    continue;
                }
            }
            // yMin and yMax start at 0, so ascent and descent are never negative.
            if(stats[1] < yMin) {
                yMin = stats[1];
            }
            if(stats[3] > yMax) {
                yMax = stats[3];
            }
            if(stats[0] > xMax) {
                xMax = stats[0];
            }
            // For example, stats[0] 2 and stats[2] 10 give advance 12; with stats[0] at or below
            // 0, the advance is stats[2] + 0.1.
            if(stats[0] > 0) { // min x might be offset for advance
                seg.setAdvance(stats[2] + stats[0]);
            }
            else {
                seg.setAdvance(stats[2] + 0.1);
            }
        }
        // Rounded up to whole units, e.g. yMin -3.2 gives ascent 4.
        double ascent = Math.ceil(-yMin);
        double descent = Math.ceil(yMax);
        double width = Math.ceil(xMax);
        advanceTable = new AdvanceTable();

        advanceTable.setAscent(ascent);
        advanceTable.setDescent(descent);
        advanceTable.setLeading(width);

    }

}
