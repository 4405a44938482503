/*
 * Gathers the glyphs a font needs and writes them as one of two font definition forms.
 * writeDefinition first runs validateGlyphs, which works out whether advance data is required and
 * feeds each wanted code through addCodeIfPresent into addGlyph. It then writes the layout form,
 * with bounds, advances and kerning, when there are no glyphs or advances are needed, and the
 * plain glyph form otherwise. The glyphs, codes and indexByCode collections are kept in step: the
 * glyph at position i belongs to the code at position i, and indexByCode maps that code to i.
 */
package com.talvara;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class GlyphCollector extends SymbolDefinition {
// attributes
  static Logger2 log  = LogFactory2.getLog(GlyphCollector.class.getName());
  /**
   * Maps an Integer code to its Integer position in glyphs and codes; filled only by addGlyph.
   */
  protected HashMap indexByCode = new HashMap();
  protected ArrayList glyphs = new ArrayList();
  protected ArrayList codes = new ArrayList();
  protected Set skippedCodes = new HashSet();

  /**
   * This is recomputed by validateGlyphs, and when true writeDefinition picks the layout form.
   */
  protected boolean implicitAdvances = false;
  protected FontData fontSource = new FontData();
  protected boolean hasLayout = false;
  protected FontRange fontRange = null;
  /**
   * Compared against 0, 1 and 2 when font flags are built; any other nonzero value sets a separate
   * flag.
   */
  protected int layoutMode = 0;

  public FontData getFontSource() {
    return fontSource;
  }

  public void setFontSource(FontData fontSource) {
    this.fontSource = fontSource;
  }

  public FontRange getFontRange() {
    if (fontRange == null) {
      fontRange = new FontRange();
    }
    return fontRange;
  }

  public void setFontRange(FontRange ranges) {
    fontRange = ranges;
  }

  public void setHasLayout(boolean option) {
    hasLayout = option;
  }
    
  public boolean hasLayout() {
    return hasLayout;
  }

  /** Whether the font is written at the end of the movie even if no text placed it. */
  public boolean needsWriting() {
    return hasLayout;
  }

  public int getLayoutMode() {
      return layoutMode;
  }

  public void setLayoutMode(int mode) {
      layoutMode = mode;
  }
    
  /**
   * Translates character codes to glyph positions through indexByCode, so it gives meaningful
   * results only after glyphs were collected. A code with no entry maps to position 0 and logs an
   * error; if only 65 was collected, [65, 999] becomes [0, 0] with one error for 999.
   */
  public int [] indexCodes(int [] codes) {
    int [] result = new int[codes.length];
    for (int i = 0; i <  codes.length; i++) {
      Integer next = new Integer(codes[i]);
      Integer index = (Integer) indexByCode.get(next);
      if (index == null) { 
        result[i] = 0;
        log.error(fontSource.getSource().getName()+
                  ": Cannot find index for code:" + next);
      } else {
        result[i] = index.intValue();
      }
    }
    return result;
  }

  public void writeGlyphs(MovieOutput parent, int handle, String document) 
  throws IOException
  {
      // This always writes the layout form, whereas writeDefinition chooses between the two.
      writeLayoutGlyphs(parent, handle, document);
  }
  /** Writes the glyph shapes and the code table, without advance records */
  protected int writeFontGlyphs(MovieOutput parent, int handle, String document)
      throws IOException {
      int swfVersion = parent.getMovie().getVersion();
      // Shapes are streamed, in glyph order, into the table returned for the font tag, so shape
      // position i matches code position i in the info tag.
      OutlineWriter table = parent.getTagWriter().tagDefineFont(handle, glyphs.size());
      Iterator i = glyphs.iterator();
      while (i.hasNext()) {
          GlyphEntry glyph = (GlyphEntry) i.next();
          glyph.getShape().apply(table);
      }
      if (glyphs.size() == 0) {
          // Just pass an empty list
          table.endShape();
      }

      // The info tag with name, flags and codes is written only when the font source has a text
      // value; otherwise only shapes are emitted.
      if (fontSource.getTextValue() != null) {
          int [] codesArray = new int[codes.size()];
          for (int n = 0; n < codesArray.length; n++)
              codesArray[n] = ((Integer) codes.get(n)).intValue();
          // Font flag bits
          int flags = 0;
          if (fontSource.isItalic())
              flags |= 4;
          if (fontSource.isBold())
              flags |= 2;

          // Before version 6 the layout-mode bit and the wide-code bit depend on this font; the
          // wide-code test looks only at the last code, so it expects codes in ascending order, as
          // collectCodes adds them. Example: codes [65, 300] set bit 1, [65, 66] do not. From
          // version 6 that bit is always set.
          if (swfVersion < 6) {
              if (layoutMode == 2)
                  flags |= 8;
              else if (layoutMode == 1)
                  flags |= 0x10;
              else if (layoutMode != 0)
                  flags |= 0x20;
              if (codesArray.length > 0 && codesArray[codesArray.length - 1] > 255)
                  flags |= 1;
          } else
              flags |= 1;
          parent.getTagWriter().tagDefineFontInfo(handle, fontSource.getTextValue(),
              flags, codesArray, layoutMode);
      }
      return handle;
  }

  /** Writes the glyph shapes together with bounds, advances and layout records */
  protected int writeLayoutGlyphs(MovieOutput parent, int handle, String document)
      throws IOException {
      int swfVersion = parent.getMovie().getVersion();
      int count = glyphs.size();
      Rect [] rects = new Rect[count];
      int [] codesArray = new int[count];
      
      for (int n = 0; n < codesArray.length; n++)
          codesArray[n] = ((Integer) codes.get(n)).intValue();


      // If glyph advances are specified, force the flag
      AdvanceTable advanceTable = fontSource.getAdvanceTable();
      boolean hasAdvances = (advanceTable != null);
      int [] fontAdvances = new int[glyphs.size()];


      // Write out the rects 
      int n = 0;
      Iterator i = glyphs.iterator();
      while (i.hasNext()) {
          GlyphEntry glyph = (GlyphEntry) i.next();
          // Bounds are scaled by 20 and truncated, so a raw bound of 0.76 becomes (int) 15.2 = 15.
          double [] raw = glyph.getShape().getBounds();
          rects[n] = new Rect((int) (raw[0] * 20.0), (int) (raw[1] * 20.0),
              (int) (raw[2] * 20.0), (int) (raw[3] * 20.0));
          glyph.getAdvance();                

          // Advances are rounded rather than truncated, e.g. 12.34 * 20 = 246.8 becomes 247;
          // without an advance table every entry stays 0.
          if (hasAdvances)
              fontAdvances[n] = (int) Math.round(glyph.getAdvance() * 20.0);
          ++n;
      }


      int [] advanceCodes = null;
      int [] advanceIndices = null;
      int [] advanceOffsets = null;
      // When advances are written, each table entry fills one slot in three parallel arrays: from
      // value, to value and scaled, rounded advance; otherwise all three stay null.
      boolean writeAdvances = hasAdvances || (advanceTable != null);
      if (writeAdvances) {
          List entries = advanceTable.getEntries();
          int entriesSize = entries.size();
          advanceCodes = new int[entriesSize];
          advanceIndices = new int[entriesSize];
          advanceOffsets = new int[entriesSize];
          n = 0;

          i = entries.iterator();
          while (i.hasNext()) {
              AdvanceTable.KerningPair entry = (AdvanceTable.KerningPair) i.next();
              advanceCodes[n] = entry.getFrom();
              advanceIndices[n] = entry.getTo();
              advanceOffsets[n] = (int) Math.round(entry.getAdvance() * 20.0);
              ++n;
          }

      }

      // Font flag bits
      int flags = 0;
      // This form uses its own bit layout: 0x80 for advances, 0x40, 0x10 or 0x20 for layout mode
      // before version 6, 4 for wide codes, 2 italic, 1 bold and 8 locked, unlike the italic and
      // bold bits in writeFontGlyphs.
      if (writeAdvances)
          flags |= 0x80;

      if (swfVersion < 6) {
          if (layoutMode == 2)
              flags |= 0x40;
          else if (layoutMode == 1)
              flags |= 0x10;
          else if (layoutMode != 0)
              flags |= 0x20;
          if (codesArray.length > 0 && codesArray[codesArray.length - 1] > 255)
              flags |= 4;
      } else
          flags |= 4;

      if (fontSource.isItalic())
          flags |= 2;
      if (fontSource.isBold())
          flags |= 1;
      if (fontSource.isLocked())
          flags |= 8;

      int ascent = advanceTable != null ? (int) Math.round(advanceTable.getAscent() * 20.0) : 0;
      int descent = advanceTable != null ? (int) Math.round(advanceTable.getDescent() * 20.0) : 0;
      int leading = advanceTable != null ? (int) Math.round(advanceTable.getLeading() * 20.0) : 0;
          
          
      // All header data goes in one call, and the returned table then receives every glyph shape,
      // so the shapes follow the header in the same order as codesArray.
      OutlineWriter table = parent.getTagWriter().tagDefineFont2(
          handle, flags, layoutMode, fontSource.getTextValue(),
          count, ascent, descent, leading,
          codesArray, fontAdvances, rects, advanceCodes, advanceIndices, advanceOffsets);
      i = glyphs.iterator();
      while (i.hasNext()) {
          GlyphEntry glyph = (GlyphEntry) i.next();
          glyph.getShape().apply(table);
      }
      if (glyphs.size() == 0) {
          // Just pass an empty list
          table.endShape();
      }
      return handle;
  }

  /** Write the name to the stream */
  protected int writeDefinition(MovieOutput parent, int handle, String document)
      throws IOException {
        Symbol sym = parent.getSymbolTable().getSymbolById(handle);
        if (validateGlyphs(parent.getMovie(), sym)) {
            // The layout form is needed when nothing was collected or when runs or the layout
            // option require advances; otherwise the plain glyph form is written.
            if (glyphs.size() == 0 || implicitAdvances)
                return writeLayoutGlyphs(parent, handle, document);
            else 
                return writeFontGlyphs(parent, handle, document);
        }
        log.warn("Error outputting font: " + document + " Resulting SWF will be corrupted");
        return handle;
  }

  public SymbolType getKind() {
      return SymbolType.FONT;
  }

  public Object accept(Visitor visitor, Object arg) throws Exception {
    return visitor.visit(this, arg);
  }

  /** Verify glyphs used by runs are available */
  protected boolean validateGlyphs(Movie context, Symbol symbol)
  {
     // Device fonts skip validation, leaving glyphs and implicitAdvances untouched.
     if (fontSource.isDeviceFont())
         return true;

     // Advances are needed when the font has an advance table and layout is on, and also when any
     // run below lacks its own advances.
     implicitAdvances = fontSource.hasAdvanceTable() && hasLayout;

     FontRange source = fontSource.getIndexedChars();
     FontRange superset = new FontRange();
     // The superset starts from this font's own range and grows by each run's range; it bounds
     // which codes get glyphs.
     superset.add(fontRange);
    
     FontRange exceptions = null;

     // Collect the ranges of the runs and any codes the font does not cover
     List runs = context.getSegmentIndex().getSegments(symbol);
     Iterator i = runs.iterator();
     while (i.hasNext()) {
         TextRun run = (TextRun) i.next();
         FontRange runRange = run.getShape();
         superset.add(runRange);
          //Requires advance data
         if (!run.hasAdvances())
             implicitAdvances = true;
         // Codes a run uses that the font does not cover are only gathered for the error log; they
         // do not fail validation.
         if (!source.contains(runRange)) {
             if (exceptions == null)
                 exceptions = source.subtract(runRange);
             else
                 exceptions.add(source.subtract(runRange));
         }
     }


     // Warn about missing codes
     if (exceptions != null) {
         StringBuffer missing = new StringBuffer();        
         i = exceptions.iterator();
         while (i.hasNext()) {
             Object value = i.next();
             missing.append(value.toString()).append(" ");
         }
         log.error("Missing codes for fixed text: " + missing);
     }

     // The only case that fails validation: advances are needed but the font has no table to
     // supply them.
     if (implicitAdvances && !fontSource.hasAdvanceTable()) {
         log.error("Serious error in font: Implicit advances required "+
            "but no advances specified in this font. Corrupted SWF output will result.");
         return false;
     }

     // With no requested ranges at all, every indexed code of the font is added; otherwise only
     // codes both indexed and requested. Codes without a glyph are dropped by addCodeIfPresent.
     FontRange ranges = superset.isEmpty() ? source : FontRange.intersect(source, superset);
     Iterator codes = ranges.iterator();
     while (codes.hasNext()) {
         Integer code = (Integer) codes.next();
         addCodeIfPresent(code);
     }
     return true; // everything kosher
  }

    /**
     * Adds a glyph for every index key of the font in ascending code order, via the TreeSet,
     * skipping codes that already have a position so existing positions stay stable.
     */
    public void collectCodes() {
        List is = fontSource.getIndexKeys();
        SortedSet codes = new TreeSet();
        Iterator u = is.iterator();

        while (u.hasNext()) {
            Object code = u.next();            
            codes.add(code);
        }                    
        // Sort codes ascending - find needed codes and add glyphs
        Integer [] sequence = (Integer []) codes.toArray(new Integer[0]);
        for (int i = 0; i < sequence.length; i++) {
            Integer code = (Integer ) sequence[i];
            Integer index = (Integer) indexByCode.get(code);
            if (index == null) {
                GlyphEntry entry = fontSource.getGlyph(code);
                addGlyph(code, entry);
            }
        }
    }
   
    /** Add the glyph if present */
    protected boolean addCodeIfPresent(Integer code) {
        boolean result = false;
        // Returns true only when a glyph was added; a code with no glyph is remembered in
        // skippedCodes and not looked up again.
        if (!skippedCodes.contains(code)) {
            GlyphEntry glyph= fontSource.getGlyph(code);
            if (glyph != null) {
                addGlyph(code, glyph);
                result = true;
            } else
                skippedCodes.add(code);
        }
        return result;
    }

    protected void addGlyph(Integer code, GlyphEntry glyph) {
        // The new position is the list size before adding, e.g. with two glyphs collected the next
        // code gets index 2; all three collections are updated together so they stay aligned.
        Integer index = new Integer(glyphs.size());
        indexByCode.put(code, index);
        glyphs.add(glyph);
        codes.add(code);
    }
}
