/*
 * Gives Visitor one overload per node type, each handing back its context object unchanged, so a
 * subclass can handle a few node kinds and let the rest fall through. Node classes such as
 * CurveEdge and CubicCurveEdge call visit(this, context) from accept, so the overload is chosen at
 * compile time by the node's own class, and accept returns whatever that overload returns.
 */
package com.talvara;

/**
 * Visitor that visits nothing: every visit returns its argument unchanged. Subclasses override
 * the visits they need.
 */
public class DefaultVisitor implements Visitor {
    /**
     * Each overload declares Exception though none of these bodies throws; the clause lets an
     * overriding visit throw, and accept passes it on to its caller.
     */
    public Object visit(SymbolDefinition node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(ButtonDefinition node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(EditFieldDefinition node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(GlyphCollector node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(RasterImage node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(LosslessImage node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(JpegImage node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(AlphaJpegImage node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(JpegBitsImage node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(LoadableImage node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(MorphShape node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(SpriteDefinition node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(ShapeDefinition node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(TextDefinition node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(EmbeddedSound node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(SoundResource node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(VideoStream node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(VideoResource node, Object arg) throws Exception {
        return arg;
    }

    /**
     * Fill and stroke styles are visited the same way; unless overridden, a style node adds
     * nothing and its caller gets its own argument back.
     */
    public Object visit(ColorFill node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(ImageFill node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(GradientFill node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(StrokeStyle node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(MoveTo node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(LineEdge node, Object arg) throws Exception {
        return arg;
    }

    /**
     * CurveEdge.accept lands here; with no override, accept(v, data) returns data itself, so
     * feeding each result into the next accept keeps passing the same object along.
     */
    public Object visit(CurveEdge node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(ArcEdge node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(CubicCurveEdge node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(StyleChange node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(AlterCommand node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(PlaceCommand node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(RemoveCommand node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(ReplaceCommand node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(PlaySoundCommand node, Object arg) throws Exception {
        return arg;
    }

    /**
     * DepthCommand reaches this overload from its execute method rather than from accept, and gets
     * the same argument back.
     */
    public Object visit(DepthCommand node, Object arg) throws Exception {
        return arg;
    }

    public Object visit(ImportedSymbol node, Object arg) throws Exception {
        return arg;
    }
}
