package com.talvara;

/**
 * Visitor with one visit method per visited type.
 * 
 */
public interface Visitor {
    /**
     * Overloads are chosen by the static type at the call site. A node type without its own
     * overload falls back to the overload of its nearest listed supertype.
     */
    public Object visit(SymbolDefinition node, Object arg) throws Exception;

    public Object visit(ButtonDefinition node, Object arg) throws Exception;

    public Object visit(EditFieldDefinition node, Object arg) throws Exception;

    public Object visit(GlyphCollector node, Object arg) throws Exception;

    public Object visit(RasterImage node, Object arg) throws Exception;

    public Object visit(BoxOverride node, Object arg) throws Exception;

    public Object visit(DataTag node, Object arg) throws Exception;

    public Object visit(AlphaJpegImage node, Object arg) throws Exception;

    public Object visit(JpegBitsImage node, Object arg) throws Exception;

    public Object visit(LoadableImage node, Object arg) throws Exception;

    public Object visit(MorphShape node, Object arg) throws Exception;

    public Object visit(SpriteDefinition node, Object arg) throws Exception;

    public Object visit(ShapeDefinition node, Object arg) throws Exception;

    public Object visit(TextDefinition node, Object arg) throws Exception;

    public Object visit(EmbeddedSound node, Object arg) throws Exception;

    public Object visit(SoundResource node, Object arg) throws Exception;

    public Object visit(BitmapDataTag node, Object arg) throws Exception;

    public Object visit(VideoResource node, Object arg) throws Exception;

    public Object visit(ColorFill node, Object arg) throws Exception;

    public Object visit(ImageFill node, Object arg) throws Exception;

    public Object visit(GradientFill node, Object arg) throws Exception;

    public Object visit(StrokeStyle node, Object arg) throws Exception;

    public Object visit(MoveTo node, Object arg) throws Exception;

    public Object visit(DashedLine node, Object arg) throws Exception;

    public Object visit(LineSegment node, Object arg) throws Exception;

    public Object visit(UpdateStmt node, Object arg) throws Exception;

    public Object visit(SegmentPath node, Object arg) throws Exception;

    public Object visit(StyleChange node, Object arg) throws Exception;

    public Object visit(AlterCommand node, Object arg) throws Exception;

    public Object visit(PlaceCommand node, Object arg) throws Exception;

    public Object visit(RemoveCommand node, Object arg) throws Exception;

    public Object visit(ReplaceCommand node, Object arg) throws Exception;

    public Object visit(PlaySoundCommand node, Object arg) throws Exception;

    public Object visit(DepthCommand node, Object arg) throws Exception;

    public Object visit(ImportedSymbol node, Object arg) throws Exception;
}
