package com.talvara;

import java.io.IOException;

/**
 * Style change edge: selects the line style, fill style 0 and fill style 1 (1-based, 0 = none)
 * for the edges that follow; a negative index leaves that style as it is.
 */
public class StyleChange extends ShapeElement {

    protected int length;
    protected int count;
    protected int offset;

    public StyleChange(int lineStyle, int fillStyle0, int fillStyle1) {
        this.length = lineStyle;
        this.count = fillStyle0;
        this.offset = fillStyle1;
    }

    public boolean hasLength() { return length >= 0; }

    /** The line style. */
    public int getLength() { return length; }

    public boolean hasCount() { return count >= 0; }

    /** Fill style 0. */
    public int getCount() { return count; }

    public boolean hasOffset() { return offset >= 0; }

    /** Fill style 1. */
    public int getOffset() { return offset; }

    public void apply(ShapeWriter out, ShapeStyleState state) throws IOException {
        if (hasCount()) out.selectFillStyle0(count);
        if (hasOffset()) out.selectFillStyle1(offset);
        if (hasLength()) {
            state.lineStyleIndex = length;
            out.selectLineStyle(length);
        }
    }

    public Object accept(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
