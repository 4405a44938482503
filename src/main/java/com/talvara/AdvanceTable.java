/*
 * Holds font-wide metrics (ascent, descent, leading) and a set of advance values, each keyed by an
 * ordered pair of ints. Each KerningPair is kept twice: once in the entries list, which keeps
 * insertion order and is exposed read-only, and once in a two-level map used for lookups.
 * rebuildIndex recreates the map from the list whenever the map is null. copy depends on that
 * rebuild after filling a new list.
 */
package com.talvara;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Captures the advance table associated with a TextRecord.
 * 
 * 
 */
public class AdvanceTable implements Serializable {
    protected double ascent = 0;
    protected double descent = 0;
    protected double leading = 0;
    /**
     * Insertion-ordered KerningPairs; rebuildIndex uses this list as the source for the index.
     */
    protected ArrayList entries = new ArrayList();
    /**
     * Maps an Integer from-value to a HashMap, which in turn maps an Integer to-value to its
     * KerningPair.
     */
    protected HashMap index = new HashMap();

    public double getAscent() {
        return ascent;
    }

    public double getDescent() {
        return descent;
    }

    public double getLeading() {
        return leading;
    }

    public void setAscent(double ascent) {
        this.ascent = ascent;
    }

    public void setDescent(double descent) {
        this.descent = descent;
    }

    public void setLeading(double leading) {
        this.leading = leading;
    }

    public List getEntries() {
        // Callers get a read-only view, so additions must go through putAdvance or addAdvances,
        // which update the list and the index together.
        return Collections.unmodifiableList(entries);
    }

    public void putAdvance(int from, int to, double advance) {
        if (index == null) {
            rebuildIndex();
        }

        Integer fromObj = new Integer(from);
        Integer toObj = new Integer(to);
        HashMap toMap = (HashMap) index.get(fromObj);

        if (toMap == null) {
            toMap = new HashMap();
            index.put(fromObj, toMap);
        }

        KerningPair kerning = new KerningPair(from, to, advance);

        toMap.put(toObj, kerning);
        entries.add(kerning);
    }

    public double getAdvance(int from, int to) {
        if (index == null) {
            rebuildIndex();
        }

        Integer fromObj = new Integer(from);
        Integer toObj = new Integer(to);
        HashMap toMap = (HashMap) index.get(fromObj);

        // A missing pair reads as 0.0: getAdvance(3, 7) on an empty table returns 0.0 rather than
        // failing.
        if (toMap == null) {
            return 0.0D;
        }

        KerningPair kerning = (KerningPair) toMap.get(toObj);

        if (kerning == null) {
            return 0.0D;
        }

        return kerning.advance;
    }

    /**
     * Merges pairs without replacing existing ones. A pair whose (from, to) is already indexed is
     * skipped, and the result is true only if at least one pair was added. Each element must be a
     * KerningPair, or the cast throws ClassCastException.
     */
    public boolean addAdvances(List posList) {
        boolean foundAdv = false;

        if (index == null) {
            rebuildIndex();
        }

        Iterator iter = posList.iterator();

        while (iter.hasNext()) {
            KerningPair pair = (KerningPair) iter.next();
            Integer fromObj = new Integer(pair.from);
            Integer toObj = new Integer(pair.to);
            HashMap submap = (HashMap) index.get(fromObj);

            if (submap == null) {
                submap = new HashMap();
                index.put(fromObj, submap);
            }

            if (submap.get(toObj) == null) {
                submap.put(toObj, pair);
                entries.add(pair);
                foundAdv = true;
            }
        }

        return foundAdv;
    }

    /**
     * Rebuilds the lookup index from the list of entries.
     */
    private void rebuildIndex() {
        // Starts from a fresh map so stale keys disappear; if the list holds two pairs with the
        // same keys, the later one ends up in the index.
        index = new HashMap();

        HashMap cachedHashMap = null;
        KerningPair o = null;

        for (Iterator i = entries.iterator(); i.hasNext();) {
            o = (KerningPair) i.next();

            Integer from = new Integer(o.from);
            Integer to = new Integer(o.to);

            cachedHashMap = (HashMap) index.get(from);

            if (cachedHashMap == null) {
                cachedHashMap = new HashMap();
                index.put(from, cachedHashMap);
            }

            cachedHashMap.put(to, o);
        }
    }

    /**
     * One stored advance, keyed by the from and to ints.
     */
    static class KerningPair implements Serializable {
        protected int from;
        protected int to;
        protected double advance;

        KerningPair(int from, int to, double advance) {
            this.from = from;
            this.to = to;
            this.advance = advance;
        }

        public int getFrom() {
            return from;
        }

        public int getTo() {
            return to;
        }

        public double getAdvance() {
            return advance;
        }
    }

    /**
     * Creates a copy of the given advance table.
     */
    public static AdvanceTable copy(AdvanceTable source) {
        AdvanceTable target = new AdvanceTable();

        target.ascent = source.ascent;
        target.descent = source.descent;
        target.leading = source.leading;
        // The new list holds the same KerningPair objects as the source, so the index built next
        // points at shared pairs, while the metrics are copied by value.
        target.entries.addAll(source.entries);
        target.rebuildIndex();

        return target;
    }
}
