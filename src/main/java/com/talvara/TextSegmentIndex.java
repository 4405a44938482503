/*
 * Registry of text segments per Symbol that also resolves glyph-number segments once a symbol's
 * glyph table is known. Each factory except createEmptySegment registers its segment under its
 * Symbol and marks the grouped index stale. getSegments regroups segments by SymbolDefinition
 * lazily. Glyph segments created before setGlyphIndices wait in pendingSegments and are resolved
 * in place when the table arrives. Glyph segments created after it map through the stored table at
 * once.
 */
package com.talvara;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TextSegmentIndex
{
  protected static Logger2 LOG;
  /**
   * Primary store: each Symbol's segments in creation order.
   */
  protected Map segmentsBySymbol = new HashMap();

  /**
   * Derived view that merges Symbols sharing a SymbolDefinition; it is rebuilt from
   * segmentsBySymbol whenever indexBuilt is false.
   */
  protected Map segmentsByKey = new HashMap();

  /**
   * Glyph segments waiting for their Symbol's table; setGlyphIndices removes the Symbol's entry
   * when it resolves them.
   */
  protected Map pendingSegments = new HashMap();

  /**
   * Latest glyph table for each Symbol; a later setGlyphIndices call replaces it.
   */
  protected Map glyphIndices = new HashMap();

  protected boolean indexBuilt = false;
  static Class logClass;

  static
  {
    Class clazz = logClass;
    if (clazz == null)
    {
      try
      {
        clazz = Class.forName("com.talvara.TextSegmentIndex");
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      logClass = clazz;
    }
    LOG = LogFactory2.getLog(clazz);
  }

  public TextRun createTextSegment(Symbol target, String text, boolean useShape, boolean ignoreTags, FontRange shape)
  {
    AbstractTextSegment segment = new AbstractTextSegment(target)
    {
      private String segmentText;
      private FontRange segmentRange;
      private boolean segmentUseRange;
      private boolean segmentStripTags;

      {
        // A null text is stored as empty, so getText never returns null and getCodes returns an
        // empty array.
        if (text != null)
          this.segmentText = text;
        else
          this.segmentText = "";
        this.segmentRange = shape; this.segmentStripTags = ignoreTags; this.segmentUseRange = useShape;
      }

      // Keeps printable characters only, optionally skipping markup between '<' and '>'.
      public int[] getCodes() {
        int[] ints = new int[this.segmentText.length()];
        int count = 0;
        if (this.segmentStripTags)
        {
          for (int i = 0; i < ints.length; i++)
          {
            char c = this.segmentText.charAt(i);
            // After a '<' the inner loop advances i up to and including the next '>', and the
            // outer i++ steps past it: "a<b>c" gives {97, 99}. An unclosed '<', as in "a<b", drops
            // everything after it.
            if (c == '<')
            {
              boolean searching = true;

              while ((searching) && (i < ints.length - 1)) {
                c = this.segmentText.charAt(++i);
                if (c == '>') searching = false;
              }

            }
            else if (c >= ' ') {
              ints[(count++)] = c;
            }
          }
        }
        else
        {
          for (int i = 0; i < ints.length; i++) {
            char c = this.segmentText.charAt(i);
            if (c >= ' ') ints[(count++)] = c;
          }
        }

        // No copy is made when nothing was dropped; otherwise the first count codes are copied, so
        // "a\tb" gives {97, 98}.
        if (count == ints.length) return ints;

        int[] result = new int[count];
        System.arraycopy(ints, 0, result, 0, count);
        return result;
      }

      public FontRange getShape() {
        // The supplied range is used only when useShape is set and the range is non-null;
        // otherwise it is built from the filtered codes.
        if ((this.segmentUseRange) && (this.segmentRange != null)) {
          return this.segmentRange;
        }
        return super.getShape();
      }

      public String getText() {
        return this.segmentText;
      }

      public boolean hasAdvances() {
        return false;
      }

      public double[] getAdvances() {
        return new double[0];
      }

      public double getScale() {
        return 0.0D;
      }
    };
    register(target, segment);
    return segment;
  }

  public TextRun createEmptySegment(Symbol target, String text) {
    // This segment is not registered here and always has empty codes, whatever the text.
    AbstractTextSegment segment = new AbstractTextSegment(target)
    {
      private String segmentText;

      {
        if (text != null)
          this.segmentText = text;
        else
          this.segmentText = "";
      }

      public int[] getCodes() {
        return new int[0];
      }

      public String getText() {
        return this.segmentText;
      }

      public boolean hasAdvances() {
        return false;
      }

      public double[] getAdvances() {
        return new double[0];
      }

      public double getScale() {
        return 0.0D;
      }
    };
    return segment;
  }

  public TextRun createGlyphSegment(Symbol target, int[] map, double[] advances, double scale)
  {
    // A stored table selects an immediately mapped segment; otherwise a pending one keeps the raw
    // map. Both are registered below.
    int[] indices = (int[])this.glyphIndices.get(target);
    AbstractTextSegment segment;
    if (indices == null)
    {
      // Glyph table not known yet: codes are resolved once setGlyphIndices is called.
      AbstractTextSegment pending = new AbstractTextSegment(target)
      {
        protected int[] segmentIndices;
        protected double[] segmentAdvances;
        protected double segmentScale;
        // Empty until resolve runs; getCodes and getResolvedGlyphs test its length to tell whether
        // resolution has happened.
        protected int[] resolved = new int[0];

        {
          this.segmentIndices = map;
          this.segmentAdvances = advances;
          this.segmentScale = scale;
        }

        protected void resolve(int[] indices) {
          this.resolved = new int[this.segmentIndices.length];
          try {
            for (int i = 0; i < this.segmentIndices.length; i++) {
              // Same lookup as MappedTextSegment: with indices {65,66,67} and segmentIndices
              // {2,0}, resolved becomes {67,65}. On a bad index the error is logged and the
              // remaining entries stay 0.
              this.resolved[i] = indices[this.segmentIndices[i]];
            }
          }
          catch (IndexOutOfBoundsException e) {
            TextSegmentIndex.LOG.error("Invalid index found for font lookup");
          }
          // The raw map is dropped. If it was already empty, resolved is empty too, and getCodes
          // keeps returning the emptied map.
          this.segmentIndices = new int[0];
        }

        public int[] getCodes() {
          // Before resolution the raw glyph numbers serve as codes, so getText shows them cast to
          // chars.
          if (this.resolved.length == 0) {
            return this.segmentIndices;
          }
          return this.resolved;
        }

        public String getText() {
          int[] codes = getCodes();
          StringBuffer sb = new StringBuffer(codes.length);
          for (int i = 0; i < codes.length; i++) sb.append((char)codes[i]);
          return sb.toString();
        }

        public boolean hasAdvances() {
          if (this.segmentAdvances != null) return true;
          return false;
        }

        public double[] getAdvances() {
          return this.segmentAdvances;
        }

        public double getScale() {
          return this.segmentScale;
        }

        public int[] getResolvedGlyphs() {
          // Before resolution the raw map is returned without going through the definition's
          // indexCodes.
          if (this.resolved.length == 0) {
            return this.segmentIndices;
          }
          return super.getResolvedGlyphs();
        }
      };
      // Kept in pendingSegments as well as the main registry, so setGlyphIndices can reach it
      // later.
      registerPending(target, pending);
      segment = pending;
    }
    else
    {
      segment = new MappedTextSegment(target, indices, map, advances, scale);
    }
    register(target, segment);
    return segment;
  }

  public TextRun createStringSegment(Symbol target, String text, double[] advances, double scale)
  {
    MappedTextSegment segment = new MappedTextSegment(target, text, advances, scale);
    register(target, segment);
    return segment;
  }

  public void setGlyphIndices(Symbol target, int[] indices)
  {
    // Stored before resolving, so glyph segments created afterwards resolve at construction.
    this.glyphIndices.put(target, indices);
    // Removing the entry resolves each pending segment once. A second call for the same Symbol
    // replaces the table but does not re-resolve earlier segments.
    List pending = (List)this.pendingSegments.remove(target);
    if (pending != null)
    {
      Iterator it = pending.iterator();
      while (it.hasNext())
      {
        AbstractTextSegment segment = (AbstractTextSegment)it.next();
        segment.resolve(indices);
      }
    }
  }

  private void rebuildIndex()
  {
    // Lists are rebuilt as fresh copies, so a view returned earlier by getSegments wraps an old
    // list and misses later registrations.
    this.segmentsByKey.clear();
    Iterator it = this.segmentsBySymbol.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry entry = (Map.Entry)it.next();
      Symbol symbol = (Symbol)entry.getKey();
      List segments = (List)entry.getValue();

      // Symbols sharing a definition are merged in HashMap iteration order, so their relative
      // order is not fixed.
      List list = (List)this.segmentsByKey.get(symbol.getDefinition());
      if (list == null)
      {
        this.segmentsByKey.put(symbol.getDefinition(), new ArrayList(segments));
      }
      else list.addAll(segments);

    }

    this.indexBuilt = true;
  }

  public List getSegments(Symbol symbol) {
    // Looks up by definition, so Symbols sharing one definition get the same merged list.
    return getSegments(symbol.getDefinition());
  }

  public List getSegments(SymbolDefinition key) {
    // Only GlyphCollector or ImportedSymbol states are served, as a read-only view. Other states log
    // a warning and get a fresh empty list.
    if (((key instanceof GlyphCollector)) || ((key instanceof ImportedSymbol))) {
      return Collections.unmodifiableList(segmentsForSymbol(key));
    }
    LOG.warn("Attempt to retreive text segments for non-font Symbol");
    return new ArrayList();
  }

  private List segmentsFor(Symbol target)
  {
    List segments = (List)this.segmentsBySymbol.get(target);
    if (segments == null)
    {
      segments = new ArrayList();
      this.segmentsBySymbol.put(target, segments);
    }
    return segments;
  }

  private List segmentsForSymbol(SymbolDefinition key) {
    // A rebuild happens only when a registration has occurred since the last one.
    if (!this.indexBuilt)
    {
      rebuildIndex();
    }

    List result = (List)this.segmentsByKey.get(key);
    // An unknown definition gets an empty list stored here; the next rebuild discards it.
    if (result == null)
    {
      result = new ArrayList();
      this.segmentsByKey.put(key, result);
    }
    return result;
  }

  protected void register(Symbol target, TextRun segment)
  {
    segmentsFor(target).add(segment);
    // Marks the grouped index stale, so it is rebuilt on the next lookup.
    this.indexBuilt = false;
  }

  protected void registerPending(Symbol target, TextRun segment)
  {
    List pending = (List)this.pendingSegments.get(target);
    if (pending == null)
    {
      pending = new ArrayList();
      this.pendingSegments.put(target, pending);
    }
    pending.add(segment);
  }
}
