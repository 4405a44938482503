/*
 * Double-dispatch interface: a visited object's accept calls visit(this, arg), and the compiler
 * picks the overload from the static type of this in that accept. A class with no matching
 * overload, such as SoundTag, therefore lands in visit(SymbolDefinition, Object). Every method may
 * throw any Exception, which accept passes on to its caller, and both arg and the result are
 * untyped Objects.
 */
package com.talvara;

/**
 * Visitor with one visit method per visited type.
 * 
 */
public interface Visitor {
    /**
     * Catch-all for definitions whose static type has no more specific overload, so
     * implementations must cope with any SymbolDefinition subclass here.
     */
    public Object visit(SymbolDefinition node, Object arg) throws Exception;

    public Object visit(ButtonDefinition node, Object arg) throws Exception;

    public Object visit(EditFieldDefinition node, Object arg) throws Exception;

    public Object visit(GlyphCollector node, Object arg) throws Exception;

    public Object visit(RasterImage node, Object arg) throws Exception;

    public Object visit(LosslessImage node, Object arg) throws Exception;

    public Object visit(JpegImage node, Object arg) throws Exception;

    public Object visit(AlphaJpegImage node, Object arg) throws Exception;

    public Object visit(JpegBitsImage node, Object arg) throws Exception;

    public Object visit(LoadableImage node, Object arg) throws Exception;

    public Object visit(MorphShape node, Object arg) throws Exception;

    public Object visit(SpriteDefinition node, Object arg) throws Exception;

    public Object visit(ShapeDefinition node, Object arg) throws Exception;

    public Object visit(TextDefinition node, Object arg) throws Exception;

    public Object visit(EmbeddedSound node, Object arg) throws Exception;

    public Object visit(SoundResource node, Object arg) throws Exception;

    public Object visit(VideoStream node, Object arg) throws Exception;

    public Object visit(VideoResource node, Object arg) throws Exception;

    /**
     * An implementing class must define every overload in this interface, including ones it has no
     * use for; returning null is one way to ignore a type.
     */
    public Object visit(ColorFill node, Object arg) throws Exception;

    public Object visit(ImageFill node, Object arg) throws Exception;

    public Object visit(GradientFill node, Object arg) throws Exception;

    public Object visit(StrokeStyle node, Object arg) throws Exception;

    public Object visit(MoveTo node, Object arg) throws Exception;

    public Object visit(LineEdge node, Object arg) throws Exception;

    public Object visit(CurveEdge node, Object arg) throws Exception;

    public Object visit(ArcEdge node, Object arg) throws Exception;

    public Object visit(CubicCurveEdge node, Object arg) throws Exception;

    public Object visit(StyleChange node, Object arg) throws Exception;

    public Object visit(AlterCommand node, Object arg) throws Exception;

    public Object visit(PlaceCommand node, Object arg) throws Exception;

    public Object visit(RemoveCommand node, Object arg) throws Exception;

    public Object visit(ReplaceCommand node, Object arg) throws Exception;

    public Object visit(PlaySoundCommand node, Object arg) throws Exception;

    public Object visit(DepthCommand node, Object arg) throws Exception;

    public Object visit(ImportedSymbol node, Object arg) throws Exception;
}
