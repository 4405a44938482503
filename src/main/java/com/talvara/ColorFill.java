/*
 * Holds one RgbColor and writes it as a solid fill through apply. When the shape's style state
 * needs it, apply also records the style there.
 */
package com.talvara;

import java.io.IOException;

/**
 * Solid colour fill style.
 */
public class ColorFill extends AbstractFillStyle {

    protected RgbColor identifier;

    public ColorFill(RgbColor color) {
        this.identifier = color;
    }

    public RgbColor getColor() {
        return identifier;
    }

    /**
     * The style is registered only when the state is dirty, opening the fill list first if needed.
     * addSolidFill runs in every case.
     */
    public void apply(ShapeWriter out, ShapeStyleState state) throws IOException {
        if (state.isDirty()) {
            if (!state.isFillsOpen()) state.beginFills();
            state.addFillStyle(this);
        }
        out.addSolidFill(identifier);
    }

    public Object accept(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
