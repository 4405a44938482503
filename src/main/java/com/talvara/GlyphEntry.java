package com.talvara;

import java.io.Serializable;

/**
 * One glyph of a font: the character code it draws, its advance in font units (1024 to the em)
 * and its outline, whose edges are in the same units.
 */
public class GlyphEntry implements Serializable {

    protected int code;
    protected double advance;
    protected ShapeDefinition shape;

    public GlyphEntry(int code, double advance, ShapeDefinition shape) {
        this.code = code;
        this.advance = advance;
        this.shape = shape;
    }

    public int getCode() {
        return code;
    }

    /** Sets the character code (a font whose codes are assigned after its glyphs are read). */
    public void setIndex(int code) {
        this.code = code;
    }

    public double getAdvance() {
        return advance;
    }

    public void setAdvance(double advance) {
        this.advance = advance;
    }

    public ShapeDefinition getShape() {
        return shape;
    }
}
