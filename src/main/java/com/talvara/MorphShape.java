package com.talvara;

import java.io.IOException;

/**
 * Reports its kind as SymbolType.MORPH_SHAPE.
 */
public class MorphShape extends SymbolDefinition {

    /**
     * The first operand of this expression.
     */
    protected ShapeDefinition left = null;

    /**
     * The second operand of this expression.
     */
    protected ShapeDefinition right = null;

    public MorphShape() {
    }

    public MorphShape(ShapeDefinition left, ShapeDefinition right) {
        this.left = left;
        this.right = right;
    }

    public SymbolType getKind() {
        return SymbolType.MORPH_SHAPE;
    }

    public ShapeDefinition getStartShape() {
        return left;
    }

    public ShapeDefinition getEndShape() {
        return right;
    }

    public void setStartShape(ShapeDefinition left) {
        this.left = left;
    }

    public void setEndShape(ShapeDefinition right) {
        this.right = right;
    }

    protected int writeDefinition(MovieOutput emitter, int index, String id) throws IOException {
        // The morph takes the twips bounds of both shapes; both are written at shape level 3.
        ShapeWriter methods = emitter.getTagWriter().tagDefineMorphShape(index, left.getRect(), right.getRect());

        // Both operands must be non-null here. The index is returned unchanged.
        left.setLevel(3);
        right.setLevel(3);

        left.write(methods, emitter);
        right.write(methods, emitter);
        return index;
    }

    public Object accept(Visitor visitor, Object arg) throws Exception {
        return visitor.visit(this, arg);
    }

}
