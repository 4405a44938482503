/*
 * Turns the decoded tag calls into model objects: header and scalar tags set Movie fields,
 * definition tags call define with their SWF id, and tags with nested content return a sink that
 * keeps filling the model after the call returns. Such a sink is this builder for a sprite, a
 * GlyphSink, TextSink or ShapeSink, or a codec visitor over an action list. The sprites stack and
 * the RenderState timelines are pushed together in tagDefineSprite and popped together in
 * endTimeline, so calls made while a sprite is open go to its timeline. Twips arrive, and pixels
 * are stored by dividing by 20.
 */
package com.talvara;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Receives the typed calls that SwfTagDecoder makes for a whole SWF file and builds the movie
 * model from them: the header, every symbol definition, the frames of the main timeline and of
 * each sprite with their commands, labels, sound-stream blocks and actions, the exports, imports,
 * init clips, metadata and protection. Symbols are keyed by their SWF ids; a command that refers
 * to an id before its definition gets a placeholder that the definition fills in.
 */
public class MovieBuilder extends ForwardingHandler {

    /**
     * Used only for warnings when a tag names an unknown format or a target of the wrong kind.
     */
    protected static Logger2 log = LogFactory2.getLog(MovieBuilder.class);

    /**
     * The model being filled, which getMovie hands out once its main timeline has been closed.
     */
    protected Movie movie = new Movie();

    /**
     * Holds the header, the action codec and the timelines that timeline() reads from.
     */
    protected RenderState state = new RenderState(movie);

    /** The sprites whose timelines are being read, innermost last. */
    protected Stack sprites = new Stack();

    /** The tables of the last JPEGTables tag, used by the DefineBits images after it. */
    protected byte[] jpegTables;

    /** Set once the main timeline has been ended. */
    protected boolean finished = false;

    public MovieBuilder() {
        super(null);
        // The main timeline is pushed first, below any sprite timeline that tagDefineSprite pushes
        // later.
        state.pushTimeline(new TimelineBuilder(movie.getTimeline(), false));
    }

    /**
     * The model read so far; a file that ended without an End tag has its main timeline closed
     * here.
     */
    public Movie getMovie() {
        // Each call closes one open timeline, so sprites left without an End tag are defined from
        // what they read before the main timeline is finally closed.
        while (!finished)
            endTimeline();
        return movie;
    }

    protected MovieSymbolTable getSymbols() {
        return movie.getSymbolTable();
    }

    protected Symbol define(int id, SymbolDefinition definition) {
        // Binds the definition to the SWF id, filling in the symbol that an earlier reference to
        // the id may already hold.
        return getSymbols().defineSymbolWithId(definition, id);
    }

    protected Symbol symbol(int id) {
        return getSymbols().getSymbolById(id);
    }

    protected TimelineBuilder timeline() {
        // Every frame, label, command and stream call goes through this, so the sprite timeline
        // receives them while the sprite is open.
        return state.currentTimeline;
    }

    protected Frame frame() {
        return timeline().getCurrentFrame();
    }

    // ---- header, frames and timelines

    /**
     * The frame size arrives in twips and the model keeps pixels.
     */
    public void onFrame(int version, long fileLength, int width, int height, int frameRate,
            int frameCount, boolean compressed) throws IOException {
        // Integer twips become double pixels: a width of 11000 twips gives 550.0.
        state.setHeader(version, width / 20.0, height / 20.0, frameRate, compressed);
        // The codec chosen by version is used by every later action, init-action, clip-action and
        // button decoding, so the header must arrive before any of them.
        state.setCodec(CodecPool.get(version));
    }

    public void tagShowFrame() throws IOException {
        timeline().nextFrame();
    }

    public void tagEnd() throws IOException {
        endTimeline();
    }

    /**
     * Ends the current timeline: a sprite's timeline becomes its definition, the main timeline
     * ends the movie.
     */
    protected void endTimeline() {
        // Makes a second End tag, or getMovie after the End tag, do nothing.
        if (finished)
            return;
        timeline().finish();
        // With no sprite open, this End tag belongs to the main timeline.
        if (sprites.isEmpty()) {
            finished = true;
        } else {
            // The timeline and the sprite pair are popped in the same order they were pushed, so
            // both stacks stay matched.
            state.popTimeline();
            Object[] sprite = (Object[]) sprites.pop();
            // A sprite is defined only when its timeline ends, so commands that name it earlier
            // refer to its id before the definition exists.
            define(((Integer) sprite[0]).intValue(), (SpriteDefinition) sprite[1]);
        }
    }

    /**
     * A sprite's tags arrive on this same builder, into the sprite's own timeline, until its End
     * tag.
     */
    public SwfTagWriter tagDefineSprite(int id) throws IOException {
        SpriteDefinition sprite = new SpriteDefinition();
        // The id is kept with the definition until endTimeline can define it.
        sprites.push(new Object[] { new Integer(id), sprite });
        state.pushTimeline(new TimelineBuilder(sprite.getTimeline(), false));
        // Returning this makes the sprite's tags come back into this builder.
        return this;
    }

    public void tagSetBackgroundColor(RgbColor color) throws IOException {
        movie.setBackgroundColor(color);
    }

    /**
     * The Protect tag: the movie keeps its body (empty, or the password of later versions).
     */
    public void tagProtect(byte[] protection) throws IOException {
        movie.setProtection(protection);
    }

    public void tagFrameLabel(String label, int flags) throws IOException {
        frame().addLabel(label, flags);
    }

    // ---- display list commands

    public void tagPlaceObject(int id, int depth, TransformMatrix matrix, AlphaColorTransform cx)
            throws IOException {
        Symbol s = symbol(id);
        // Records which symbol sits at the depth, so later alter and remove tags can find it.
        timeline().register(s, depth);
        frame().add(new PlaceCommand(s, depth, matrix, cx));
    }

    /**
     * Place (no move flag), replace (move flag and a character) or alter (move flag only). Clip
     * actions, when the tag has them, are decoded into the command's list.
     */
    public CodeVisitor tagPlaceObject2(boolean move, int clipDepth, int depth, int id,
            TransformMatrix matrix, AlphaColorTransform cx, int ratio, String name, int events)
            throws IOException {
        // A list is made only when the tag has clip events; otherwise null is stored in the
        // command and no visitor is returned.
        List clipActions = events != 0 ? new ArrayList() : null;
        // Character id 0 means the tag changes whatever already sits at the depth.
        if (id == 0) {
            Symbol s = timeline().lookup(depth);
            // With nothing registered at the depth, the command refers to Symbol.DEFAULT.
            if (s == null)
                s = Symbol.DEFAULT;
            frame().add(new AlterCommand(s, depth, matrix, cx, ratio));
        } else {
            Symbol s = symbol(id);
            timeline().register(s, depth);
            if (move)
                frame().add(new ReplaceCommand(s, depth, matrix, cx, ratio, name, clipDepth,
                        clipActions));
            else
                frame().add(new PlaceCommand(s, depth, matrix, cx, ratio, name, clipDepth,
                        clipActions));
        }
        // The visitor works on the same list the command holds, so decoded clip actions end up in
        // that command.
        return clipActions != null ? state.getCodec().createShape(clipActions) : null;
    }

    public void tagRemoveObject2(int depth) throws IOException {
        // Looks the symbol up before unregistering, since unregister drops the depth entry.
        Symbol s = timeline().lookup(depth);
        timeline().unregister(depth);
        frame().add(new RemoveCommand(s != null ? s : Symbol.DEFAULT, depth));
    }

    public void tagRemoveObject(int id, int depth) throws IOException {
        // The first-version remove names its character by id, so no depth lookup is needed; the
        // command gets -1 as its third value.
        timeline().unregister(depth);
        frame().add(new DepthCommand(symbol(id), depth, -1));
    }

    public void tagStartSound(int id, SoundInfo info) throws IOException {
        frame().add(new PlaySoundCommand(symbol(id), info));
    }

    // ---- actions

    public CodeVisitor tagDoAction() throws IOException {
        // Actions are collected into the current frame through a visitor made with the version's
        // codec.
        return frame().serialize(state.getCodec());
    }

    public CodeVisitor tagDoInitAction(int id) throws IOException {
        List actions = new ArrayList();
        // The init-clip entry is added before its actions are decoded and shares the same list, so
        // InitClipActions keep tag order.
        movie.getInitClipActions().add(new InitClipAction(symbol(id), actions));
        return state.getCodec().createShape(actions);
    }

    // ---- exports, imports and metadata

    public void tagExportAssets(String[] names, int[] ids) throws IOException {
        SymbolExport[] old = movie.getExportSymbols();
        // Appends rather than replaces: two earlier exports and three new ones give an array of
        // five, with the new ones at indices 2 to 4.
        SymbolExport[] all = new SymbolExport[old.length + names.length];
        System.arraycopy(old, 0, all, 0, old.length);
        for (int i = 0; i < names.length; i++)
            all[old.length + i] = new SymbolExport(symbol(ids[i]), names[i]);
        movie.setExportSymbols(all);
    }

    public void tagImportAssets(String url, String[] names, int[] ids) throws IOException {
        // Each import defines its id as an ImportedSymbol and is listed in the movie's imports in
        // tag order.
        for (int i = 0; i < names.length; i++)
            movie.getImports().add(define(ids[i], new ImportedSymbol(names[i], url)));
    }

    /**
     * The movie title and description, and the names and labels the symbols were written with.
     */
    public void writeTypedEntries(String title, String description, SymbolInfo[] entries)
            throws IOException {
        // Empty strings are stored as null, so an empty title or description is kept the same as a
        // missing one.
        movie.setTitle(title != null && title.length() > 0 ? title : null);
        movie.setDescription(description != null && description.length() > 0 ? description : null);
        // A null entries array runs the loop zero times, and null entries are skipped.
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i] == null)
                continue;
            // The entry code is the SWF id of the symbol to rename or label.
            Symbol s = symbol(entries[i].getCode());
            if (entries[i].getName() != null)
                getSymbols().renameSymbol(s, entries[i].getName());
            if (entries[i].getLabel() != null)
                getSymbols().setStringValue(s, entries[i].getLabel());
        }
    }

    public void tagDefineQuickTimeMovie(int id, String name) throws IOException {
        define(id, new QuickTimeMovie(name));
    }

    // ---- images

    public void tagJpegTables(byte[] tables) throws IOException {
        // Only the last tables are kept; each DefineBits uses the tables read before it, or null
        // if there were none.
        jpegTables = tables;
    }

    public void tagDefineBits(int id, byte[] data) throws IOException {
        define(id, new JpegBitsImage(data, jpegTables));
    }

    public void tagDefineBitsJpeg2(int id, byte[] data) throws IOException {
        define(id, new JpegImage(data));
    }

    public void tagDefineBitsJpeg3(int id, byte[] data, byte[] alpha) throws IOException {
        define(id, new AlphaJpegImage(data, alpha));
    }

    public void tagDefineBitsLosslessData(int id, int format, int width, int height, int colors, byte[] data,
            boolean alpha) throws IOException {
        define(id, new InflatedImage(data, width, height, alpha, format, colors));
    }

    // ---- sounds and video

    public void tagDefineSound(int id, int format, int rate, boolean is16Bit, boolean stereo,
            int samples, byte[] data) throws IOException {
        AudioCodec codec = AudioCodec.fromId(format);
        // An unknown format is logged and no definition is made for the id.
        if (codec == null) {
            log.warn("Unknown sound format constant: " + format);
            return;
        }
        define(id, new EmbeddedSound(codec, rate, is16Bit, stereo, samples, data));
    }

    public void tagSoundStreamHead(int playbackRate, boolean playback16, boolean playbackStereo,
            int format, int streamRate, boolean stream16, boolean streamStereo, int samples)
            throws IOException {
        // Kind 1 marks a SoundStreamHead and kind 2 a SoundStreamHead2; both pass their fields
        // through streamHead unchanged.
        streamHead(1, playbackRate, playback16, playbackStereo, format, streamRate, stream16,
                streamStereo, samples);
    }

    public void tagSoundStreamHead2(int playbackRate, boolean playback16, boolean playbackStereo,
            int format, int streamRate, boolean stream16, boolean streamStereo, int samples)
            throws IOException {
        streamHead(2, playbackRate, playback16, playbackStereo, format, streamRate, stream16,
                streamStereo, samples);
    }

    protected void streamHead(int kind, int playbackRate, boolean playback16,
            boolean playbackStereo, int format, int streamRate, boolean stream16,
            boolean streamStereo, int samples) {
        AudioCodec codec = AudioCodec.fromId(format);
        // Returns before flushing, so an unknown format leaves the earlier stream's blocks as they
        // were.
        if (codec == null) {
            log.warn("Cannot find sound format for format type " + format);
            return;
        }
        // a new stream head ends the blocks of the stream before it
        timeline().flushFrame();
        // The new format applies to the blocks that tagSoundStreamBlock passes on after it.
        timeline().setStyle(new SoundStreamFormat(kind, playbackRate, playback16, playbackStereo, codec,
                streamRate, stream16, streamStereo, samples));
    }

    public void tagSoundStreamBlock(byte[] block) throws IOException {
        // The raw block goes into the current timeline as it is.
        timeline().writeBytes(block);
    }

    public void tagDefineVideoStream(int id, int frames, int width, int height, byte[] data)
            throws IOException {
        // The codec is the last byte read unsigned, so a last byte of -1 gives 255; data of zero
        // or one byte gives 0.
        int codec = data.length > 1 ? data[data.length - 1] & 0xFF : 0;
        define(id, new VideoStream(frames, width, height, codec, data));
    }

    public void tagVideoFrame(int id, byte[] data) throws IOException {
        SymbolDefinition video = symbol(id).getDefinition();
        // Anything other than a VideoStream is warned about and the frame data is dropped.
        if (video instanceof VideoStream)
            ((VideoStream) video).addDataChunk(data);
        else
            log.warn("Video frame for an unknown video stream: " + id);
    }

    // ---- buttons

    /**
     * A first-version button: its layers have no colour transform and its one action block runs
     * on release.
     */
    public CodeVisitor tagDefineButton(int id, Vector layers) throws IOException {
        // A first-version button is never a menu button.
        return defineButton(id, false, layers);
    }

    public CodeVisitor tagDefineButton2(int id, boolean menu, Vector layers)
            throws IOException {
        return defineButton(id, menu, layers);
    }

    /**
     * The layers become ButtonRecords; the condition actions are decoded into the button's list.
     */
    protected CodeVisitor defineButton(int id, boolean menu, Vector layers) {
        List records = new ArrayList();
        for (int i = 0; i < layers.size(); i++) {
            ButtonLayer layer = (ButtonLayer) layers.get(i);
            // Only a CxformButtonLayer carries a colour transform; other layers get null.
            AlphaColorTransform cx = layer instanceof CxformButtonLayer
                    ? ((CxformButtonLayer) layer).getColorTransform() : null;
            // Only the low four flag bits are kept, so flags 0x1B give 0x0B.
            records.add(new ButtonRecord(symbol(layer.getId()), layer.getFlags() & 0x0F,
                    layer.getLayer(), layer.getPayload(), cx));
        }
        List actions = new ArrayList();
        // The button is defined before its actions are decoded; the visitor fills the same list
        // afterwards.
        define(id, new ButtonDefinition(records, actions, menu, null));
        return state.getCodec().createShape(actions);
    }

    public void tagDefineButtonSound(int id, int rollout, SoundInfo rolloutInfo, int rollover,
            SoundInfo rolloverInfo, int press, SoundInfo pressInfo, int release,
            SoundInfo releaseInfo) throws IOException {
        SymbolDefinition button = symbol(id).getDefinition();
        // Sounds for an id that is not a button are logged and dropped.
        if (!(button instanceof ButtonDefinition)) {
            log.warn("Button sounds for an unknown button: " + id);
            return;
        }
        ((ButtonDefinition) button).setSounds(new ButtonSounds(sound(rollout), rolloutInfo,
                sound(rollover), rolloverInfo, sound(press), pressInfo, sound(release),
                releaseInfo));
    }

    protected Symbol sound(int id) {
        // Id 0 means no sound for that button state and gives null instead of a symbol.
        return id != 0 ? symbol(id) : null;
    }

    /**
     * The colour transform of a first-version button applies to each of its layers.
     */
    public void tagDefineButtonCxform(int id, ColorTransform cx) throws IOException {
        SymbolDefinition button = symbol(id).getDefinition();
        // Unlike button sounds, a colour transform for a non-button is dropped without a warning.
        if (!(button instanceof ButtonDefinition))
            return;
        List records = ((ButtonDefinition) button).getRecords();
        for (int i = 0; i < records.size(); i++)
            ((ButtonRecord) records.get(i)).colorTransform = new AlphaColorTransform(cx);
    }

    // ---- fonts

    /**
     * A first-version font: glyph outlines only; the codes come with its font info.
     */
    public OutlineWriter tagDefineFont(int id, int count) throws IOException {
        GlyphCollector font = new GlyphCollector();
        define(id, font);
        // No codes, advances or bounds arrive here, so every glyph gets code -1 and advance 0
        // until its font info arrives.
        return new GlyphSink(font.getFontSource(), null, null, null, count);
    }

    public OutlineWriter tagDefineFont2(int id, int flags, int language, String name, int count,
            int ascent, int descent, int leading, int[] codes, int[] advances, Rect[] bounds,
            int[] kernFrom, int[] kernTo, int[] kernAdjust) throws IOException {
        GlyphCollector font = new GlyphCollector();
        FontData source = font.getFontSource();
        // DefineFont2 takes the two style flags from bits 0x02 and 0x01, while DefineFontInfo
        // takes them from 0x04 and 0x02.
        source.setSource(new TextStyle(name, (flags & 0x02) != 0, (flags & 0x01) != 0));
        source.setLocked((flags & 0x08) != 0);
        // Bit 0x40 is passed as the ansi argument here; DefineFontInfo passes bit 0x08.
        font.setLayoutMode(layoutMode(language, flags & 0x40, flags));
        // The advance table, and with it the layout, is built only when the tag carries advances.
        if (advances != null) {
            AdvanceTable table = new AdvanceTable();
            table.setAscent(ascent / 20.0);
            table.setDescent(descent / 20.0);
            table.setLeading(leading / 20.0);
            // A null kernFrom skips the loop; kernTo and kernAdjust are read at the same index,
            // and the adjustments are turned into pixels.
            for (int i = 0; kernFrom != null && i < kernFrom.length; i++)
                table.putAdvance(kernFrom[i], kernTo[i], kernAdjust[i] / 20.0);
            source.setAdvanceTable(table);
            // a font read with its layout is written back with it
            font.setHasLayout(true);
        }
        // The font is defined before its outlines arrive; the returned sink adds them to the same
        // FontData.
        Symbol s = define(id, font);
        movie.getSegmentIndex().setGlyphIndices(s, codes);
        return new GlyphSink(source, codes, advances, bounds, count);
    }

    /**
     * The language code of the font; before version 6 the code-class bits of the flags give it
     * (ANSI 2, Shift-JIS 1, small text 3).
     */
    protected int layoutMode(int language, int ansi, int flags) {
        // Checks run in order, so with language 0, ansi 0 and flags 0x30 the result is 1, because
        // bit 0x10 is tested before 0x20.
        if (language != 0)
            return language;
        if (ansi != 0)
            return 2;
        if ((flags & 0x10) != 0)
            return 1;
        if ((flags & 0x20) != 0)
            return 3;
        return 0;
    }

    public void tagDefineFontInfo(int id, String name, int flags, int[] codes, int language)
            throws IOException {
        Symbol s = symbol(id);
        // Font info for an id that is not a glyph font is logged and dropped.
        if (!(s.getDefinition() instanceof GlyphCollector)) {
            log.warn("Font info for an unknown font: " + id);
            return;
        }
        GlyphCollector font = (GlyphCollector) s.getDefinition();
        font.getFontSource().setSource(new TextStyle(name, (flags & 0x04) != 0,
                (flags & 0x02) != 0));
        // Reorders the font data by the codes the font info carries.
        font.getFontSource().reorder(codes);
        font.setLayoutMode(layoutMode(language, flags & 0x08, flags));
        movie.getSegmentIndex().setGlyphIndices(s, codes);
    }

    /**
     * Draws the edge calls on a ShapeDefinition. The pen position is kept in twips; the edges store
     * pixels.
     */
    protected abstract class PenSink implements OutlineWriter {
        protected ShapeDefinition shape = new ShapeDefinition();
        /**
         * Absolute pen position in twips; lineTo and curveTo move it by relative deltas.
         */
        protected int x, y;

        public void moveTo(int x, int y) throws IOException {
            this.x = x;
            this.y = y;
            // A move to (200, -40) twips puts the shape pen at (10.0, -2.0).
            shape.moveTo(x / 20.0, y / 20.0);
        }

        public void lineTo(int dx, int dy) throws IOException {
            // Deltas are summed in integer twips before dividing, so no rounding builds up along a
            // path.
            x += dx;
            y += dy;
            shape.lineTo(x / 20.0, y / 20.0);
        }

        public void curveTo(int cx, int cy, int ax, int ay) throws IOException {
            // The control point is relative to the pen and the anchor is relative to the control
            // point: from (0, 0), curveTo(20, 0, 20, 40) gives control (20, 0) and end (40, 40).
            int controlX = x + cx;
            int controlY = y + cy;
            x = controlX + ax;
            y = controlY + ay;
            // Curves are appended straight to the edge list, end point first, then control point.
            shape.getEdges().add(new CurveEdge(x / 20.0, y / 20.0, controlX / 20.0,
                    controlY / 20.0));
        }
    }

    /**
     * Builds one glyph outline per endShape, in the font's units over 20 like shape edges.
     */
    protected class GlyphSink extends PenSink {
        protected FontData source;
        protected int[] codes;
        protected int[] advances;
        protected Rect[] bounds;
        /**
         * The number of glyphs the font tag announced; outlines past it are not added.
         */
        protected int count;

        protected GlyphSink(FontData source, int[] codes, int[] advances, Rect[] bounds,
                int count) {
            this.source = source;
            this.codes = codes;
            this.advances = advances;
            this.bounds = bounds;
            this.count = count;
        }

        public void endShape() throws IOException {
            // The glyph's index is the number of glyphs already added.
            int n = source.getSegmentCount();
            if (n < count) {
                // A glyph past the end of codes gets code -1; one past advances gets advance 0.
                int code = codes != null && n < codes.length ? codes[n] : -1;
                double advance = advances != null && n < advances.length ? advances[n] / 20.0 : 0;
                if (bounds != null && n < bounds.length)
                    shape.setBounds(pixels(bounds[n]));
                source.addGlyph(new GlyphEntry(code, advance, shape));
            }
            // Each outline starts from a fresh shape with the pen at the origin, including the
            // ones that are dropped.
            shape = new ShapeDefinition();
            x = 0;
            y = 0;
        }
    }

    // ---- text

    public TextRecordWriter tagDefineText(int id, Rect bounds, TransformMatrix matrix) throws IOException {
        return new TextSink(id, bounds, matrix);
    }

    public TextRecordWriter tagDefineText2(int id, Rect bounds, TransformMatrix matrix) throws IOException {
        return new TextSink(id, bounds, matrix);
    }

    /**
     * Collects the text records: font and height, colour and offsets stay in force for the
     * records that follow, as in the tag.
     */
    protected class TextSink implements TextRecordWriter {
        protected int id;
        protected TextDefinition text;
        /**
         * Symbol.DEFAULT until the first font selection.
         */
        protected Symbol font = Symbol.DEFAULT;
        protected int height;
        protected RgbColor color;
        /**
         * Show whether the current record set its own offset.
         */
        protected boolean hasX, hasY;
        protected int x, y;

        protected TextSink(int id, Rect bounds, TransformMatrix matrix) {
            this.id = id;
            text = new TextDefinition(matrix);
            text.setBounds(bounds);
        }

        public void moveTo(int fontId, int height) throws IOException {
            // Resolves the font by id, which may refer to a font not yet defined.
            font = symbol(fontId);
            this.height = height;
        }

        public void writeObject(RgbColor color) throws IOException {
            this.color = color;
        }

        public void writeInt(int x) throws IOException {
            hasX = true;
            this.x = x;
        }

        public void writeByte(int y) throws IOException {
            hasY = true;
            this.y = y;
        }

        public void writeArrays(int[] glyphs, int[] advances) throws IOException {
            // Advances are turned from twips into pixels: 200 gives 10.0.
            double[] widths = new double[advances.length];
            for (int i = 0; i < widths.length; i++)
                widths[i] = advances[i] / 20.0;
            TextRun run = movie.getSegmentIndex().createGlyphSegment(font, glyphs, widths,
                    height / 20.0);
            text.addRecord(run, height / 20.0, color, hasX, hasY, x / 20.0, y / 20.0);
            // Only the flags are reset; the x and y values stay, but later records pass them as
            // unset unless they give new ones.
            hasX = false;
            hasY = false;
        }

        public void finish() throws IOException {
            // The text is defined only here, after all its records.
            define(id, text);
        }
    }

    /**
     * An edit field; values that the tag leaves out keep the field's defaults.
     */
    public void tagDefineEditText(int id, String variable, String initialText, Rect bounds,
            int flags, RgbColor color, int align, int fontId, int height, int maxLength,
            int left, int right, int indent, int leading) throws IOException {
        // Bit 0x01 means a font is given: the run uses that font and height; otherwise it is an
        // empty segment on Symbol.DEFAULT.
        TextRun font = (flags & 0x01) != 0
                ? movie.getSegmentIndex().createStringSegment(symbol(fontId), initialText, null,
                        height / 20.0)
                : movie.getSegmentIndex().createEmptySegment(Symbol.DEFAULT, initialText);
        // The field bounds are turned from twips into pixels.
        EditFieldDefinition field = new EditFieldDefinition(variable, font, height / 20.0, bounds.getXMin() / 20.0,
                bounds.getYMin() / 20.0, bounds.getXMax() / 20.0, bounds.getYMax() / 20.0);
        // Three of the nine arguments, for bits 0x1000, 0x100 and 0x08, are true when the bit is
        // clear; the other six are true when it is set.
        field.setFlags((flags & 0x1000) == 0, (flags & 0x800) != 0, (flags & 0x200) != 0,
                (flags & 0x100) == 0, (flags & 0x40) != 0, (flags & 0x20) != 0,
                (flags & 0x10) != 0, (flags & 0x08) == 0, (flags & 0x4000) != 0);
        // The colour is kept only when bit 0x04 is set; otherwise the field keeps its default.
        if ((flags & 0x04) != 0)
            field.setColor(color);
        if ((flags & 0x02) != 0)
            field.setLineSpacing(maxLength);
        // The five layout values are used only when bit 0x2000 is set, each turned into pixels.
        if ((flags & 0x2000) != 0) {
            field.setJustification(align);
            field.setOffsetX(left / 20.0);
            field.setOffsetY(right / 20.0);
            field.setPadding(indent / 20.0);
            field.setLineHeight(leading / 20.0);
        }
        define(id, field);
    }

    // ---- shapes

    public ShapeWriter tagDefineShape(int id, Rect bounds) throws IOException {
        // The shape level passed to the sink matches the tag version: 1, 2 or 3.
        return new ShapeSink(id, bounds, 1, null);
    }

    public ShapeWriter tagDefineShape2(int id, Rect bounds) throws IOException {
        return new ShapeSink(id, bounds, 2, null);
    }

    public ShapeWriter tagDefineShape3(int id, Rect bounds) throws IOException {
        return new ShapeSink(id, bounds, 3, null);
    }

    /**
     * A morph shape arrives as two shapes on the same writer: the start shape, then the end
     * shape.
     */
    public ShapeWriter tagDefineMorphShape(int id, Rect start, Rect end) throws IOException {
        // Starts on the start bounds; the end bounds wait until the first shape ends.
        return new ShapeSink(id, start, 3, end);
    }

    protected static double[] pixels(Rect r) {
        // Gives xmin, ymin, xmax, ymax in pixels.
        return new double[] { r.getXMin() / 20.0, r.getYMin() / 20.0, r.getXMax() / 20.0,
                r.getYMax() / 20.0 };
    }

    /**
     * Builds a ShapeDefinition from the shape calls. Styles that arrive after the first edge are new
     * styles and stay among the edges, in order.
     */
    protected class ShapeSink extends PenSink implements ShapeWriter {
        protected int id;
        protected Rect endBounds;
        /**
         * Holds the finished start shape of a morph while the end shape is read.
         */
        protected ShapeDefinition startShape;

        protected ShapeSink(int id, Rect bounds, int level, Rect endBounds) {
            this.id = id;
            this.endBounds = endBounds;
            shape.setBounds(pixels(bounds));
            shape.setLevel(level);
        }

        protected void addStyle(List styles, ShapeElement style) {
            // Before the first edge a style goes into the style table; after it the style is
            // placed inline among the edges.
            if (shape.getEdges().isEmpty())
                styles.add(style);
            else
                shape.getEdges().add(style);
        }

        public void addSolidFill(RgbColor color) throws IOException {
            addStyle(shape.getFillStyles(), new ColorFill(color));
        }

        public void addGradientFill(TransformMatrix matrix, int[] ratios, RgbColor[] colors,
                boolean radial) throws IOException {
            addStyle(shape.getFillStyles(), new GradientFill(colors, ratios, matrix, radial));
        }

        public void addBitmapFill(int bitmap, TransformMatrix matrix, boolean clipped)
                throws IOException {
            // Bitmap id 0xFFFF means no bitmap and gives a null image; the matrix is scaled by
            // 1/20 into pixels.
            Symbol image = bitmap == 0xFFFF ? null : symbol(bitmap);
            addStyle(shape.getFillStyles(), new ImageFill(image, matrix.scaled(1 / 20.0),
                    clipped));
        }

        public void addStrokeStyle(int width, RgbColor color) throws IOException {
            // A width of 20 twips becomes 1.0.
            addStyle(shape.getLineStyles(), new StrokeStyle(width / 20.0, color));
        }

        /**
         * Nothing is recorded here, since addStyle already places styles that come after the first
         * edge.
         */
        public void newStyles(boolean newFills, int fills, boolean newLines, int lines,
                boolean advanced, int bits) throws IOException {
        }

        /**
         * The three style selections of one style change record share one StyleChange.
         */
        protected StyleChange selection() {
            List edges = shape.getEdges();
            // Reuses a StyleChange that ends the edge list, so the selections of one record merge
            // into it; -1 marks a selection that was not made.
            if (!edges.isEmpty() && edges.get(edges.size() - 1) instanceof StyleChange)
                return (StyleChange) edges.get(edges.size() - 1);
            StyleChange f = new StyleChange(-1, -1, -1);
            edges.add(f);
            return f;
        }

        public void selectFillStyle0(int fill0) throws IOException {
            selection().fillStyle0 = fill0;
        }

        public void selectFillStyle1(int fill1) throws IOException {
            selection().fillStyle1 = fill1;
        }

        public void selectLineStyle(int line) throws IOException {
            selection().lineStyle = line;
        }

        public void endShape() throws IOException {
            // A plain shape is defined at its one endShape.
            if (endBounds == null) {
                define(id, shape);
            } else if (startShape == null) {
                startShape = shape;
                shape = new ShapeDefinition();
                shape.setBounds(pixels(endBounds));
                shape.setLevel(3);
                x = 0;
                y = 0;
            } else {
                // The second endShape defines the morph from both halves.
                define(id, new MorphShape(startShape, shape));
            }
        }
    }
}
