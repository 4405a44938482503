/*
 * Holds the text, font, bounds, layout values and style switches of an editable text field and
 * writes them as one define-edit-text tag. The constructor and setters fill the state;
 * writeDefinition first resolves the font symbol to get its format index, packs the switches and
 * layout checks into a bit mask, scales lengths by 20 to integers and passes everything to the tag
 * writer, returning the slot, or -1 when the font cannot be resolved.
 */
package com.talvara;

import java.io.IOException;

/** Represents a styled text field
 *
 */
public class EditFieldDefinition extends SymbolDefinition {

    /**
     * Reference colour: any other colour in color sets bit 0x4 when written.
     */
    public static final RgbColor BLACK = new RgbColor(0, 0, 0, 0xff);

    protected RgbColor color = BLACK;

    protected int justification = 0;

    protected int lineSpacing;

    protected double offsetX = 0;

    protected double offsetY = 0;

    protected double padding = 0;

    /**
     * The default of 2 matters, since writeDefinition compares against 2 to decide whether layout
     * values are sent.
     */
    protected double lineHeight = 2;

    protected String text;

    protected double baseline;

    protected TextRun font;

    /**
     * Bounds are in the same units as the other lengths and are multiplied by 20 and truncated
     * when written.
     */
    protected double boundsX;

    protected double boundsY;

    protected double boundsWidth;

    protected double boundsHeight;

    protected boolean wrapText = false;

    protected boolean underline = false;

    protected boolean italic;

    protected boolean visible;

    protected boolean shadow;

    protected boolean outline;

    protected boolean strikethrough;

    protected boolean enabled = false;

    protected boolean scaled = false;

    public EditFieldDefinition(String text, TextRun font, double baseline, double boundsX, double boundsY, double boundsWidth, double boundsHeight) {
        super();
        this.text = text;
        this.font = font;
        this.baseline = baseline;
        this.boundsX = boundsX;
        this.boundsY = boundsY;
        this.boundsWidth = boundsWidth;
        this.boundsHeight = boundsHeight;
    }

    /**
     * Returns a fresh array in x, y, width, height order, so changing it does not touch the
     * fields.
     */
    public double[] getBounds() {
        return new double[] {
                boundsX, boundsY, boundsWidth, boundsHeight
        };
    }

    public SymbolType getKind() {
        return SymbolType.EDIT_FIELD;
    }

    public RgbColor getColor() {
        return color;
    }

    public int getJustification() {
        return justification;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public double getPadding() {
        return padding;
    }

    public double getLineHeight() {
        return lineHeight;
    }

    public String getText() {
        return text;
    }

    public TextRun getFont() {
        return font;
    }

    public void setColor(RgbColor color) {
        this.color = color;
    }

    public void setJustification(int justification) {
        this.justification = justification;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public void setPadding(double padding) {
        this.padding = padding;
    }

    public void setLineHeight(double lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setFont(TextRun font) {
        this.font = font;
    }

    public double getBaseline2() {
        return baseline;
    }

    public boolean isWrapText() {
        return wrapText;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isOutline() {
        return outline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isScaled() {
        return scaled;
    }

    /**
     * Sets all nine switches at once in the listed order; wrap goes to wrapText.
     */
    public void setFlags(boolean wrap, boolean underline, boolean italic, boolean visible, boolean shadow, boolean outline, boolean strikethrough, boolean enabled, boolean scaled) {
        this.wrapText = wrap;
        this.underline = underline;
        this.italic = italic;
        this.visible = visible;
        this.shadow = shadow;
        this.outline = outline;
        this.strikethrough = strikethrough;
        this.enabled = enabled;
        this.scaled = scaled;
    }

    protected int writeDefinition(MovieOutput emitter, int slot, String name) throws IOException {
        // The font symbol is evaluated against the emitter to get the index written as the font
        // reference; zero or less means it could not be defined, and nothing is written.
        Symbol builder = font.getSymbol();
        int formatIndex = builder.evaluate(emitter);
        if(formatIndex <= 0) {
            log.warn("Cannot define font " + name + " associated with text:" + font.getText());
            return -1;
        }
        // Casting truncates toward zero: a width of 10.37 becomes (int)207.4 = 207.
        Rect rect = new Rect((int)(boundsX *20),(int)(boundsY *20),(int)(boundsWidth *20),(int)(boundsHeight *20));

        int flags = 0;
        int minorVersion = emitter.getMovie().getVersion();
        // wrapText, visible and enabled set their bits when false, the others when true; with
        // every default, an empty font text and zero lineSpacing the mask is 0x1000|0x100|0x08 =
        // 0x1108.
        if(!wrapText) {
            flags |= 0x1000;
        }
        if(underline) {
            flags |= 0x800;
        }
        if(italic) {
            flags |= 0x200;
        }
        if(!visible) {
            flags |= 0x100;
        }
        if(shadow) {
            flags |= 0x40;
        }
        if(outline) {
            flags |= 0x20;
        }
        if(strikethrough) {
            flags |= 0x10;
        }
        if(!enabled) {
            flags |= 0x08;
        }
        // The 0x4000 bit is added only when the movie's version is 6 or higher; older versions
        // drop scaled.
        if(scaled && minorVersion >= 6) {
            flags |= 0x4000;
        }
        if(!color.equals(BLACK)) {
            flags |= 0x4;
        }
        // Layout values go out when the field is visible or any of them differs from its default
        // (0, 0, 0, 2, 0).
        if(visible || offsetX != 0 || offsetY != 0 || padding != 0 || lineHeight != 2 || justification != 0) {
            // send the layout values
            flags |= 0x2000;
        }
        // The font's text doubles as the variable name; a non-empty one sets 0x80.
        String variableName = font.getText();
        if(variableName != null && variableName.length() > 0) {
            flags |= 0x80;
        }
        if(lineSpacing > 0) {
            flags |= 0x02;
        }

        if(italic) {
            emitter.flush();
        }

        SwfTagWriter writer = emitter.getTagWriter();
        // Offsets, padding, line height and baseline are scaled by 20 like the bounds; lineSpacing
        // and justification go out unscaled.
        writer.tagDefineEditText( slot, text,
                variableName, rect, flags, color, justification, formatIndex,
                (int)(baseline *20), lineSpacing, (int)(offsetX *20), (int)(offsetY *20),
                (int)(padding *20), (int)(lineHeight *20));
        return slot;

    }

     public Object accept(Visitor visitor, Object param) throws Exception {
         return visitor.visit(this, param);
     }
}
