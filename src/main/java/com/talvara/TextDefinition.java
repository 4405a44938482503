/*
 * Collects runs of text with their advance, colour and optional offsets, plus a matrix and bounds
 * held in units one twentieth of a Rect's. writeDefinition makes two passes over the records. The
 * first evaluates each record's symbol into the output context and checks for translucent colours,
 * which picks between the two tag writer calls. The second writes each record in order, passing
 * flags so that symbol and advance, and colour, are written only when they change from the record
 * before.
 */
package com.talvara;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class TextDefinition extends SymbolDefinition
{
    static Logger2 log = LogFactory2.getLog(TextDefinition.class.getName());
    protected TransformMatrix matrix;
    protected ArrayList records;
    /**
     * Bounds in Rect units divided by 20, e.g. an xMin of 150 is held as 7.5; setBoundsValues
     * takes values in this form directly.
     */
    protected double minX;
    protected double minY;
    protected double maxX;
    protected double maxY;

    public TextDefinition(TransformMatrix mat)
    {
        records = new ArrayList();

        // A null matrix becomes a fresh default TransformMatrix, so the matrix is non-null after
        // construction.
        if(mat == null)
            mat = new TransformMatrix();

        this.matrix = mat;
    }

    public SymbolType getKind()
    {
        return SymbolType.TEXT;
    }

    public void setBounds(Rect rect)
    {
        this.minX = (double)(rect.getXMin()) / 20D;
        this.minY = (double)(rect.getYMin()) / 20D;
        this.maxX = (double)(rect.getXMax()) / 20D;
        this.maxY = (double)(rect.getYMax()) / 20D;
    }

    public double[] getBounds()
    {
        // Returns a new array in min-x, min-y, max-x, max-y order, so changing it does not change
        // the stored bounds.
        return (new double[] {
            this.minX, this.minY, this.maxX, this.maxY
        });
    }

    public void setBoundsValues(double minX, double minY, double maxX, double maxY)
    {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public ArrayList getRecords()
    {
        // Returns the list itself, not a copy, so records a caller adds or removes are what
        // writeDefinition writes.
        return this.records;
    }

    public TransformMatrix getMatrix()
    {
        return this.matrix;
    }

    public void setMatrix(TransformMatrix mat)
    {
        this.matrix = mat;
    }

    public TextRecord addRecord(TextRun textRun, double advance, RgbColor color, boolean xOffsetAvail, boolean yOffsetAvail, double xOffset, double yOffset)
    {
        // Records are written in the order added, and each record's change flags compare it with
        // the one before, so the order of calls matters.
        TextRecord o = new TextRecord(textRun, advance, color, xOffsetAvail, yOffsetAvail, xOffset, yOffset);

        records.add(o);   // add it to the current list of records

        return o;
    }

    /**
     * One run of text with its font, advance, colour and offsets.
     */
    public class TextRecord implements Serializable
    {
        protected TextRun run;
        protected double xOffset;
        protected double yOffset;
        protected double advance;
        protected boolean hasXOffset;
        protected boolean hasYOffset;
        protected RgbColor color;

        protected TextRecord(TextRun textRun, double advance, RgbColor color, boolean xOffsetAvail, boolean yOffsetAvail, double xOffset, double yOffset)
        {
            this.run = textRun;
            this.advance = advance;
            this.color = color;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            this.hasXOffset = xOffsetAvail;
            this.hasYOffset = yOffsetAvail;
        }

        public TextRun getRun()
        {
            return this.run;
        }

        public double getXOffset()
        {
            return this.xOffset;
        }

        public double getYOffset()
        {
            return this.yOffset;
        }

        public RgbColor getColor()
        {
            return this.color;
        }

        public boolean hasXOffset()
        {
            return this.hasXOffset;
        }

        public boolean hasYOffset()
        {
            return this.hasYOffset;
        }

        public double getAdvance()
        {
            return this.advance;
        }

        /**
         * Writes one record through l: the symbol id and the advance, scaled by 20 and truncated
         * (12.5 becomes 250), when advanceChanged; the colour when colorChanged; then each offset
         * that is present, also scaled by 20 and truncated.
         */
        protected void write(TextRecordWriter l, MovieOutput context, boolean colorChanged, boolean advanceChanged) throws IOException
        {
            if(advanceChanged)
            {
                Symbol symbol = this.run.getSymbol();

                l.moveTo(context.getSymbolTable().getSymbolId(symbol), (int)(this.advance * 20D));
            }

            if(colorChanged)
                l.writeObject(this.color);

            if(this.hasXOffset)
                l.writeInt((int)(this.xOffset * 20D));

            if(this.hasYOffset)
                l.writeByte((int)(this.yOffset * 20D));

            // Each glyph advance is scaled by 20 and rounded, e.g. 0.37 becomes 7.4 and then 7;
            // glyphs are written only if the run reports advances, and otherwise only a warning is
            // logged.
            double[] ds = run.getAdvances();
            int[] advances = new int[ds.length];

            for(int i = 0;i < ds.length;i++)
                advances[i] = (int)Math.round(ds[i] * 20D);

            if(this.run.hasAdvances())
                l.writeArrays(this.run.getResolvedGlyphs(), advances);
            else
                log.warn("Char Sequence has no specified advances");
        }
    }

    /**
     * Emits the definition under id i and returns i unchanged.
     */
    protected int writeDefinition( MovieOutput context, int i, String s ) throws IOException
    {
        Symbol previousSymbol = null;
        double advance = 0.0D;
        RgbColor previousColor = null;
        boolean hasAlpha = false;

        // First Loop: Add the symbols appearing in the text run to the symbol
        // container and note whether any record's colour is not fully opaque
        for(Iterator iterator1 = records.iterator(); iterator1.hasNext();)
        {
            TextRecord x = (TextRecord) iterator1.next();

            if(x.color != null && x.color.getAlpha() < 255)
                hasAlpha = true;

            Symbol symbol = x.run.getSymbol();

            // A symbol is skipped only when it is the same object as the immediately previous
            // record's, so the sequence A, B, A evaluates A twice.
            if(previousSymbol != null && symbol == previousSymbol)
                continue;

            symbol.evaluate(context);

            previousSymbol = symbol;
        }

        // Convert the bounds of the text records back to scaled integer units
        Rect bounds = new Rect((int)(this.minX * 20D),
                            (int)(this.minY * 20D),
                            (int)(this.maxX * 20D),
                            (int)(this.maxY * 20D));

        previousSymbol = null;

        // Any record colour with alpha below 255 selects tagDefineText2. The bounds were scaled by 20
        // and truncated.
        TextRecordWriter l = hasAlpha ?
                    context.getTagWriter().tagDefineText2(i, bounds, this.matrix)
                    :
                    context.getTagWriter().tagDefineText(i, bounds, this.matrix);

        for(Iterator iterator2 = records.iterator(); iterator2.hasNext();)
        {
            TextRecord x = (TextRecord) iterator2.next();

            Symbol symbol = x.run.getSymbol();
            double advance2 = x.advance;
            RgbColor color2 = x.color;
            // True for the first record, when the symbol's table id differs from the previous
            // record's, or when the advance differs; advance starts at 0.0, but the first record
            // is already covered by the null check.
            boolean advanceChanged = previousSymbol == null || context.getSymbolTable().getSymbolId(symbol) != context.getSymbolTable().getSymbolId(previousSymbol)
                                        || advance2 != advance;

            // Colour counts as changed until some record has had a non-null colour, and afterwards
            // only when a non-null colour differs from the last non-null one; a null colour never
            // resets previousColor.
            x.write(l, context, previousColor == null || (color2 != null && !color2.equals(previousColor)), advanceChanged);

            if(color2 != null)
                previousColor = color2;

            previousSymbol = symbol;
            advance = advance2;
        }

        l.finish();

        return i;
    }

    public Object accept(Visitor visitor, Object o) throws Exception
    {
        return visitor.visit(this, o);
    }
}
