package com.talvara;

/**
 * A run of text set in one font symbol: its character codes, the glyph indices they resolve to in
 * the font and, when known, the advance of each glyph.
 */
public interface TextRun {

    public Symbol getSymbol();

    public int[] getCodes();

    public String getText();

    public boolean hasAdvances();

    public double[] getAdvances();

    public double getScale();

    public FontRange getShape();

    public int[] getResolvedGlyphs();
}
