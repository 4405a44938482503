package com.talvara;

import java.io.IOException;

/**
 * Style change edge: selects the line style, fill style 0 and fill style 1 (1-based, 0 = none)
 * for the edges that follow; a negative index leaves that style as it is.
 */
public class StyleChange extends ShapeElement {

    protected int lineStyle;
    protected int fillStyle0;
    protected int fillStyle1;

    public StyleChange(int lineStyle, int fillStyle0, int fillStyle1) {
        this.lineStyle = lineStyle;
        this.fillStyle0 = fillStyle0;
        this.fillStyle1 = fillStyle1;
    }

    public boolean hasLineStyle() { return lineStyle >= 0; }

    /** The line style. */
    public int getLineStyle() { return lineStyle; }

    public boolean hasFillStyle0() { return fillStyle0 >= 0; }

    /** Fill style 0. */
    public int getFillStyle0() { return fillStyle0; }

    public boolean hasFillStyle1() { return fillStyle1 >= 0; }

    /** Fill style 1. */
    public int getFillStyle1() { return fillStyle1; }

    public void apply(ShapeWriter out, ShapeStyleState state) throws IOException {
        if (hasFillStyle0()) out.selectFillStyle0(fillStyle0);
        if (hasFillStyle1()) out.selectFillStyle1(fillStyle1);
        if (hasLineStyle()) {
            state.lineStyleIndex = lineStyle;
            out.selectLineStyle(lineStyle);
        }
    }

    public Object accept(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
