/*
 * Base for text segments that holds the owning Symbol; subclasses supply getCodes, which feeds
 * both glyph lookup and the FontRange shape.
 */
package com.talvara;

abstract class AbstractTextSegment
  implements TextRun
{
  protected Symbol symbol;

  protected AbstractTextSegment(Symbol target)
  {
    this.symbol = target;
  }

  public Symbol getSymbol() {
    return this.symbol;
  }

  // Overridden by segments whose codes are resolved after the glyph table arrives.
  protected void resolve(int[] indices)
  {
  }

  public int[] getResolvedGlyphs()
  {
    int[] codes = getCodes();
    SymbolDefinition key = getSymbol().getDefinition();
    // Only a GlyphCollector definition can map codes to glyphs; any other definition yields an
    // empty array.
    if ((key instanceof GlyphCollector)) {
      return ((GlyphCollector)key).indexCodes(codes);
    }
    return new int[0];
  }

  public FontRange getShape()
  {
    int[] codes = getCodes();
    return new FontRange(codes);
  }
}
