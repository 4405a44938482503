package com.talvara;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Receives the typed calls that SoundTagDecoder makes for a whole SWF file and builds the movie
 * model from them: the header, every symbol definition, the frames of the main timeline and of
 * each sprite with their commands, labels, sound-stream blocks and actions, the exports, imports,
 * init clips and metadata. Symbols are keyed by their SWF ids; a command that refers to an id
 * before its definition gets a placeholder that the definition fills in.
 */
public class MovieBuilder extends ForwardingHandler {

    protected static Logger2 log = LogFactory2.getLog(MovieBuilder.class);

    protected Movie movie = new Movie();

    protected RenderState state = new RenderState(movie);

    /** The sprites whose timelines are being read, innermost last. */
    protected Stack sprites = new Stack();

    /** The tables of the last JPEGTables tag, used by the DefineBits images after it. */
    protected byte[] jpegTables;

    /** Set once the main timeline has been ended. */
    protected boolean finished = false;

    public MovieBuilder() {
        super(null);
        state.pushTimeline(new TagWriter(movie.getTimeline(), false));
    }

    /**
     * The model read so far; a file that ended without an End tag has its main timeline closed
     * here.
     */
    public Movie getMovie() {
        while (!finished)
            endTimeline();
        return movie;
    }

    protected SymbolTable3 getSymbols() {
        return movie.getSymbolTable();
    }

    protected Symbol define(int id, Assignment definition) {
        return getSymbols().defineSymbolWithId(definition, id);
    }

    protected Symbol symbol(int id) {
        return getSymbols().getSymbolById(id);
    }

    protected TagWriter timeline() {
        return state.currentTimeline;
    }

    protected ActionList frame() {
        return timeline().getShapeBuilder();
    }

    // ---- header, frames and timelines

    /**
     * The frame size arrives in twips and the model keeps pixels.
     */
    public void onFrame(int version, long fileLength, int width, int height, int frameRate,
            int frameCount, boolean compressed) throws IOException {
        state.setTransformState(version, width / 20.0, height / 20.0, frameRate, compressed);
        state.setStyle(CodecPool.get(version));
    }

    public void closeStream() throws IOException {
        timeline().nextFrame();
    }

    public void flushBuffer() throws IOException {
        endTimeline();
    }

    /**
     * Ends the current timeline: a sprite's timeline becomes its definition, the main timeline
     * ends the movie.
     */
    protected void endTimeline() {
        if (finished)
            return;
        timeline().finish();
        if (sprites.isEmpty()) {
            finished = true;
        } else {
            state.popTimeline();
            Object[] sprite = (Object[]) sprites.pop();
            define(((Integer) sprite[0]).intValue(), (Sequencer) sprite[1]);
        }
    }

    /**
     * A sprite's tags arrive on this same builder, into the sprite's own timeline, until its End
     * tag.
     */
    public ClassFileWriter subWriter(int id) throws IOException {
        Sequencer sprite = new Sequencer();
        sprites.push(new Object[] { new Integer(id), sprite });
        state.pushTimeline(new TagWriter(sprite.getHandlers(), false));
        return this;
    }

    public void writeLabel(RgbColor color) throws IOException {
        movie.setBackgroundColor(color);
    }

    public void sendText(String label, int flags) throws IOException {
        frame().addEntry(label, flags);
    }

    // ---- display list commands

    public void sendRequest(int id, int depth, TransformMatrix matrix, ColorTransform2 cx)
            throws IOException {
        Symbol s = symbol(id);
        timeline().register(s, depth);
        frame().add(new CreateStmt(s, depth, matrix, cx));
    }

    /**
     * Place (no move flag), replace (move flag and a character) or alter (move flag only). Clip
     * actions, when the tag has them, are decoded into the command's list.
     */
    public CodeVisitor sendCall(boolean move, int clipDepth, int depth, int id,
            TransformMatrix matrix, ColorTransform2 cx, int ratio, String name, int events)
            throws IOException {
        List clipActions = events != 0 ? new ArrayList() : null;
        if (id == 0) {
            Symbol s = timeline().lookup(depth);
            if (s == null)
                s = Symbol.DEFAULT;
            frame().add(new ConditionalJumpNode(s, depth, matrix, cx, ratio));
        } else {
            Symbol s = symbol(id);
            timeline().register(s, depth);
            if (move)
                frame().add(new PrimaryNode(s, depth, matrix, cx, ratio, name, clipDepth,
                        clipActions));
            else
                frame().add(new CreateStmt(s, depth, matrix, cx, ratio, name, clipDepth,
                        clipActions));
        }
        return clipActions != null ? state.getStyle().createShape(clipActions) : null;
    }

    public void sendCode(int depth) throws IOException {
        Symbol s = timeline().lookup(depth);
        timeline().unregister(depth);
        frame().add(new JumpInstruction2(s != null ? s : Symbol.DEFAULT, depth));
    }

    public void sendWindow(int id, int depth) throws IOException {
        timeline().unregister(depth);
        frame().add(new PushConstantNode(symbol(id), depth, -1));
    }

    public void sendPacket(int id, SoundInfo info) throws IOException {
        frame().add(new PlaySoundCommand(symbol(id), info));
    }

    // ---- actions

    public CodeVisitor readReply() throws IOException {
        return frame().serialize(state.getStyle());
    }

    public CodeVisitor newIndexedTypeList(int id) throws IOException {
        List actions = new ArrayList();
        movie.getInitClipActions().add(new InitClipAction(symbol(id), actions));
        return state.getStyle().createShape(actions);
    }

    // ---- exports, imports and metadata

    public void writeStringArray(String[] names, int[] ids) throws IOException {
        TypedName[] old = movie.getExportSymbols();
        TypedName[] all = new TypedName[old.length + names.length];
        System.arraycopy(old, 0, all, 0, old.length);
        for (int i = 0; i < names.length; i++)
            all[old.length + i] = new TypedName(symbol(ids[i]), names[i]);
        movie.setExportSymbols(all);
    }

    public void writeStringArrays(String url, String[] names, int[] ids) throws IOException {
        for (int i = 0; i < names.length; i++)
            movie.getImports().add(define(ids[i], new NamedValue2(names[i], url)));
    }

    /**
     * The movie title and description, and the names and labels the symbols were written with.
     */
    public void writeTypedEntries(String title, String description, TaggedRecord[] entries)
            throws IOException {
        movie.setTitle(title);
        movie.setDescription(description);
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i] == null)
                continue;
            Symbol s = symbol(entries[i].getCode());
            if (entries[i].getName() != null)
                getSymbols().renameSymbol(s, entries[i].getName());
            if (entries[i].getLabel() != null)
                getSymbols().setStringValue(s, entries[i].getLabel());
        }
    }

    public void writeNamedEntry(int id, String name) throws IOException {
        define(id, new NamedTagWriter(name));
    }

    // ---- images

    public void writeBytes(byte[] tables) throws IOException {
        jpegTables = tables;
    }

    public void writeRawBytesAt(int id, byte[] data) throws IOException {
        define(id, new ByteArrayBlock(data, jpegTables));
    }

    public void writeRawBytes(int id, byte[] data) throws IOException {
        define(id, new DataTag(data));
    }

    public void writePair(int id, byte[] data, byte[] alpha) throws IOException {
        define(id, new SubqueryNode(data, alpha));
    }

    public void writeFrame(int id, int format, int width, int height, int colors, byte[] data,
            boolean alpha) throws IOException {
        define(id, new InflatedImage(data, width, height, alpha, format, colors));
    }

    // ---- sounds and video

    public void writeClassHeader(int id, int format, int rate, boolean is16Bit, boolean stereo,
            int samples, byte[] data) throws IOException {
        AudioCodec codec = AudioCodec.fromId(format);
        if (codec == null) {
            log.warn("Unknown sound format constant: " + format);
            return;
        }
        define(id, new DataTag2(codec, rate, is16Bit, stereo, samples, data));
    }

    public void sendSetup(int playbackRate, boolean playback16, boolean playbackStereo,
            int format, int streamRate, boolean stream16, boolean streamStereo, int samples)
            throws IOException {
        streamHead(1, playbackRate, playback16, playbackStereo, format, streamRate, stream16,
                streamStereo, samples);
    }

    public void sendHeaders(int playbackRate, boolean playback16, boolean playbackStereo,
            int format, int streamRate, boolean stream16, boolean streamStereo, int samples)
            throws IOException {
        streamHead(2, playbackRate, playback16, playbackStereo, format, streamRate, stream16,
                streamStereo, samples);
    }

    protected void streamHead(int kind, int playbackRate, boolean playback16,
            boolean playbackStereo, int format, int streamRate, boolean stream16,
            boolean streamStereo, int samples) {
        AudioCodec codec = AudioCodec.fromId(format);
        if (codec == null) {
            log.warn("Cannot find sound format for format type " + format);
            return;
        }
        timeline().setStyle(new TagRecord(kind, playbackRate, playback16, playbackStereo, codec,
                streamRate, stream16, streamStereo, samples));
    }

    public void sendBytes(byte[] block) throws IOException {
        timeline().writeBytes(block);
    }

    public void writeRange(int id, int frames, int width, int height, byte[] data)
            throws IOException {
        int codec = data.length > 1 ? data[data.length - 1] & 0xFF : 0;
        define(id, new BitmapDataTag(frames, width, height, codec, data));
    }

    public void writeTagged(int id, byte[] data) throws IOException {
        Assignment video = symbol(id).getState();
        if (video instanceof BitmapDataTag)
            ((BitmapDataTag) video).addDataChunk(data);
        else
            log.warn("Video frame for an unknown video stream: " + id);
    }

    // ---- shapes

    public BytecodeEmitter newFieldReference(int id, Rect bounds) throws IOException {
        return new ShapeSink(id, bounds, 1, null);
    }

    public BytecodeEmitter newMethodReference(int id, Rect bounds) throws IOException {
        return new ShapeSink(id, bounds, 2, null);
    }

    public BytecodeEmitter newInterfaceReference(int id, Rect bounds) throws IOException {
        return new ShapeSink(id, bounds, 3, null);
    }

    /**
     * A morph shape arrives as two shapes on the same writer: the start shape, then the end
     * shape.
     */
    public BytecodeEmitter newMemberReference(int id, Rect start, Rect end) throws IOException {
        return new ShapeSink(id, start, 3, end);
    }

    protected static double[] pixels(Rect r) {
        return new double[] { r.getXMin() / 20.0, r.getYMin() / 20.0, r.getXMax() / 20.0,
                r.getYMax() / 20.0 };
    }

    /**
     * Builds a Rectangle from the shape calls. The pen position is kept in twips; the edges store
     * pixels. Styles that arrive after the first edge are new styles and stay among the edges, in
     * order.
     */
    protected class ShapeSink implements BytecodeEmitter {
        protected int id;
        protected Rect endBounds;
        protected Rectangle shape = new Rectangle();
        protected Rectangle startShape;
        protected int x, y;

        protected ShapeSink(int id, Rect bounds, int level, Rect endBounds) {
            this.id = id;
            this.endBounds = endBounds;
            shape.setBounds(pixels(bounds));
            shape.setLevel(level);
        }

        protected void addStyle(List styles, Visitor2 style) {
            if (shape.getEdges().isEmpty())
                styles.add(style);
            else
                shape.getEdges().add(style);
        }

        public void emitConstant(RgbColor color) throws IOException {
            addStyle(shape.getFillStyles(), new IdentifierNode(color));
        }

        public void emitFunction(TransformMatrix matrix, int[] ratios, RgbColor[] colors,
                boolean radial) throws IOException {
            addStyle(shape.getFillStyles(), new CacheKey(colors, ratios, matrix, radial));
        }

        public void emitMethodCall(int bitmap, TransformMatrix matrix, boolean clipped)
                throws IOException {
            Symbol image = bitmap == 0xFFFF ? null : symbol(bitmap);
            addStyle(shape.getFillStyles(), new ShapeRecordKey(image, matrix.scaled(1 / 20.0),
                    clipped));
        }

        public void emitProperty(int width, RgbColor color) throws IOException {
            addStyle(shape.getLineStyles(), new StrokeStyle(width / 20.0, color));
        }

        public void emitFlags(boolean newFills, int fills, boolean newLines, int lines,
                boolean advanced, int bits) throws IOException {
        }

        /**
         * The three style selections of one style change record share one FlaggedValues.
         */
        protected FlaggedValues selection() {
            List edges = shape.getEdges();
            if (!edges.isEmpty() && edges.get(edges.size() - 1) instanceof FlaggedValues)
                return (FlaggedValues) edges.get(edges.size() - 1);
            FlaggedValues f = new FlaggedValues(-1, -1, -1);
            edges.add(f);
            return f;
        }

        public void emitInt(int fill0) throws IOException {
            selection().count = fill0;
        }

        public void emitByte(int fill1) throws IOException {
            selection().offset = fill1;
        }

        public void emitShort(int line) throws IOException {
            selection().length = line;
        }

        public void moveTo(int x, int y) throws IOException {
            this.x = x;
            this.y = y;
            shape.moveTo(x / 20.0, y / 20.0);
        }

        public void lineTo(int dx, int dy) throws IOException {
            x += dx;
            y += dy;
            shape.lineTo(x / 20.0, y / 20.0);
        }

        public void curveTo(int cx, int cy, int ax, int ay) throws IOException {
            int controlX = x + cx;
            int controlY = y + cy;
            x = controlX + ax;
            y = controlY + ay;
            shape.getEdges().add(new LineSegment(x / 20.0, y / 20.0, controlX / 20.0,
                    controlY / 20.0));
        }

        public void endShape() throws IOException {
            if (endBounds == null) {
                define(id, shape);
            } else if (startShape == null) {
                startShape = shape;
                shape = new Rectangle();
                shape.setBounds(pixels(endBounds));
                shape.setLevel(3);
                x = 0;
                y = 0;
            } else {
                define(id, new BinaryNode2(startShape, shape));
            }
        }
    }
}
