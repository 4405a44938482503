/*
 * Serializes a Movie object model to an XML document by walking its symbols, timelines and shape
 * data and writing one element per item through the XmlWriterBase element methods. export() stores
 * the movie, its symbol table and a per-movie action codec, and then exportMovie writes the root
 * element and its sections in a fixed order: title and description, repositories, definitions with
 * the export and import lists, init clip actions, and finally the root timeline. Symbol
 * definitions, shape records and frame tags call back into the visit overloads, which hand off to
 * the export helpers and return their second argument unchanged. The exportingResources flag is
 * raised by exportRepositories while it runs, and it decides which resource visits write anything,
 * so one definition can appear inside a Repository but not inside Definitions, or the other way
 * round. timelineDepth and frameNumber track the timeline being written, and jpegTableWritten
 * keeps the shared JPEG table to a single copy per movie.
 */
package com.talvara;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * A visitor that writes a movie as XML. export() sets the per-movie state and then writes
 * the whole document.
 */
public class RvmlWriter extends XmlWriterBase implements Visitor {
    /**
     * The movie being exported. It is null until export() runs, and every export method reads from
     * it, so those methods must not be called before export().
     */
    protected Movie movie;
    /**
     * The movie's symbol table, cached by export(). It supplies the id attribute of each
     * definition through getSymbolBinding and the symbol names written into name, fontID and
     * similar reference attributes.
     */
    protected MovieSymbolTable symbolTable;
    /**
     * Taken from Configuration.isOutputResources in the constructor. When it is false, the
     * embedded image and sound visits write only their header element and skip the hex-dumped data
     * blocks.
     */
    protected boolean includeImageData;
    /**
     * Taken from Configuration.isOutputFontDefinitions. When it is true, fonts are written in full
     * as FontDefinition inside Definitions and are never added to a repository. When it is false,
     * fonts are written as Font references inside a Repository.
     */
    protected boolean exportFontDefinitions;
    /**
     * Raised at the start of exportRepositories and cleared at its end. The external resource
     * visits return without writing while it is false, and the VideoStream visit returns without
     * writing while it is true.
     */
    protected boolean exportingResources;
    /**
     * Set after the first JPEGTable element is written and cleared by export(), so each movie
     * carries at most one copy of the table.
     */
    protected boolean jpegTableWritten;
    /**
     * Serializes action lists into text for the FrameActions, ButtonActions, MovieClipActions and
     * InitClip bodies. It is fetched for each movie in export().
     */
    protected ActionCodec actionWriter;
    /**
     * Counts the timelines currently open: exportTimeline increments it on entry and decrements it
     * in its finally block. exportFrame places the first frame label on the Frame element only
     * when the count is exactly 1.
     */
    protected int timelineDepth;
    /**
     * The 1-based number of the next frame to write. exportTimeline resets it to 1, and it grows
     * by one per frame or by the size of each blank run.
     */
    protected int frameNumber;
    protected final int precisionBounds = 4;
    protected final int precisionColor = 4;
    protected final int precisionRatio = 3;
    protected final int precisionSpacing = 2;
    protected final int precisionIndent = 2;
    protected final int precisionFlag = 1;
    /**
     * Assigned Configuration.lineSeparator in the static block. It is placed before and after
     * serialized action text, so the script starts and ends on lines of its own inside the CDATA
     * section.
     */
    protected static final String cdataDelimiter;
    /**
     * Lookup table of 10 raised to the index, from index 0 up to 8. formatDecimal indexes it by
     * precision, so any precision outside 0 to 8 throws ArrayIndexOutOfBoundsException.
     */
    static int[] powersOfTen;
    /**
     * Holds the Class object resolved by name in the static block, which then uses its name to
     * obtain the logger.
     */
    static Class ownerClass;
    static Logger2 log;
    /**
     * Both enabled flags are captured once when the class loads, so a later change to the logger's
     * level does not change them.
     */
    static boolean infoEnabled;
    static boolean debugEnabled;

    /**
     * Delegates to the two-argument constructor with UTF-8 as the encoding.
     */
    public RvmlWriter(final OutputStream stream) throws IOException {
        this(stream, "UTF-8");
    }

    /**
     * Wraps the stream in an XmlStreamWriter that uses the given encoding. The flags are first set
     * to their defaults, and two of them are then replaced with values from the Configuration
     * singleton, so the settings in force at construction apply to every later export.
     */
    public RvmlWriter(final OutputStream stream, final String encoding) throws IOException {
        super(new XmlStreamWriter(stream, encoding));
        this.includeImageData = false;
        this.exportFontDefinitions = false;
        this.exportingResources = false;
        this.jpegTableWritten = false;
        this.timelineDepth = 0;
        this.frameNumber = 1;
        // These two assignments replace the false defaults set just above, so only the
        // configuration values take effect.
        this.includeImageData = Configuration.getInstance().isOutputResources();
        this.exportFontDefinitions = Configuration.getInstance().isOutputFontDefinitions();
    }

    /**
     * Resets the per-movie state before writing, so a second call on the same writer starts again
     * with no JPEG table written and a depth of zero. exportTimeline resets frameNumber on its
     * own.
     */
    public void export(final Movie movie) throws Exception, SAXException {
        this.movie = movie;
        this.symbolTable = movie.getSymbolTable();
        this.jpegTableWritten = false;
        this.timelineDepth = 0;
        // A new codec is obtained for each movie and disabled before any action list is written
        // through it.
        this.actionWriter = CodecPool.forFactor(movie);
        this.actionWriter.setEnabled(false);
        this.exportMovie();
    }

    /**
     * The order of the sections below is also their order in the document. Repositories must run
     * before Definitions, because exportingResources has to be cleared again before the definition
     * visits run.
     */
    protected void exportMovie() throws Exception {
        RvmlWriter.log.info("Exporting movie");
        this.startDocument();
        // Attributes are given as one flat array of alternating names and values. compressed
        // becomes Yes or No, and the background colour goes through colorName, so a known colour
        // is written by name and any other colour as its RGB string.
        this.writeStartElement("Movie", new String[] { "version", Integer.toString(this.movie.getVersion()), "width", Integer.toString(this.movie.getWidth()), "height", Integer.toString(this.movie.getHeight()), "rate", Integer.toString(this.movie.getFrameRate()), "backgroundColor", this.colorName(this.movie.getBackgroundColor()), "compressed", this.movie.isCompressed() ? "Yes" : "No", "xmlns", "http://www.kineticfusion.org/RVML/1.0" });
        final String title = this.movie.getTitle();
        // Title and Desc are written only for non-null values, so an empty string still produces
        // an empty element.
        if (title != null) {
            this.writeStartElement("Title", null);
            this.writeText(title);
            this.writeEndElement();
        }
        final String description = this.movie.getDescription();
        if (description != null) {
            this.writeStartElement("Desc", null);
            this.writeText(description);
            this.writeEndElement();
        }
        this.exportRepositories();
        this.exportDefinitions();
        this.exportInitClipActions();
        this.exportTimeline(this.movie.getTimeline());
        final boolean generateSymbolMap = false;
        if (generateSymbolMap) {
            this.exportSymbolMap();
        }
        // Closes the Movie element opened above. flush then pushes the buffered output to the
        // underlying stream before the method returns.
        this.writeEndElement();
        this.flush();
        RvmlWriter.log.info("Finished movie export");
    }

    /**
     * Writes a Desc child from the symbol's label, and only when the label is non-null and
     * non-empty. Each definition calls this straight after its start tag, so Desc is always the
     * first child when it appears.
     */
    protected void exportDescription(final SymbolInfo record) throws IOException {
        final String name = record.getLabel();
        if (name != null && name.length() > 0) {
            this.writeStartElement("Desc", null);
            this.writeText(name);
            this.writeEndElement();
        }
    }

    /**
     * Gathers names and ids into two parallel arrays in the iteration order of getSymbolNames,
     * then writes one SymbolID per symbol in that same order inside a SymbolMap.
     */
    private void exportSymbolMap() throws Exception {
        final Collection symbols = this.symbolTable.getSymbolNames();
        final String[] symbolNames = new String[symbols.size()];
        final int[] ids = new int[symbols.size()];
        int i = 0;
        for (final Symbol symbol : (Collection<Symbol>) symbols) {
            symbolNames[i] = this.symbolTable.getSymbolName(symbol);
            ids[i] = this.symbolTable.getSymbolId(symbol);
            ++i;
        }
        this.writeStartElement("SymbolMap", null);
        for (int j = 0; j < ids.length; ++j) {
            this.writeEmptyElement("SymbolID", new String[] { "id", Integer.toString(ids[j]), "name", symbolNames[j] });
        }
        this.writeEndElement();
    }

    /**
     * Groups external media by the StreamProvider root they are loaded from, then writes one
     * Repository per provider. Inside a Repository the children come by kind in a fixed order:
     * sound streams, sounds, images, fonts, videos. Dispatch goes through visitSymbols while
     * exportingResources is true, so the resource visits write their elements here.
     */
    protected void exportRepositories() throws Exception {
        this.exportingResources = true;
        final Collection symbols = this.movie.getSymbolTable().getSymbolNames();
        // Maps each StreamProvider to a second map from a kind key ("image", "sound", "font",
        // "video", "soundstream") to a list. Because the outer map is a HashMap, Repository
        // elements come out in hash order rather than symbol order.
        final Map sourceMap = new HashMap();
        for (final Symbol symbol : (Collection<Symbol>) symbols) {
            final SymbolDefinition symbolDef = symbol.getDefinition();
            if (symbolDef == null) {
                continue;
            }
            // Only external definitions and sprites go on. A sprite is kept even when it is not
            // external, so that its timeline can be scanned for audio streams.
            if (!symbolDef.getKind().isExternal() && !(symbolDef instanceof SpriteDefinition)) {
                continue;
            }
            if (symbolDef instanceof LoadableImage) {
                final LoadableImage resource = (LoadableImage)symbolDef;
                final StreamProvider provider = resource.getLoader().getRoot();
                this.addToRepositoryMap(sourceMap, symbol, "image", provider);
            }
            else if (symbolDef instanceof SoundResource) {
                final SoundResource resource2 = (SoundResource)symbolDef;
                this.addToRepositoryMap(sourceMap, symbol, "sound", resource2.getOpener().getRoot());
            }
            else if (symbolDef instanceof GlyphCollector) {
                final GlyphCollector font = (GlyphCollector)symbolDef;
                // In font-definition mode fonts are written in full under Definitions, so here a
                // font is added only when that mode is off and the font source has a store to take
                // the root from.
                if (!this.exportFontDefinitions && font.getFontSource().getStore() != null) {
                    this.addToRepositoryMap(sourceMap, symbol, "font", font.getFontSource().getStore().getRoot());
                }
            }
            else if (symbolDef instanceof VideoResource) {
                final VideoResource movie = (VideoResource)symbolDef;
                this.addToRepositoryMap(sourceMap, symbol, "video", movie.getResolver().getRoot());
            }
            else {
                // Any other external definition type reaches this point and is skipped unless it
                // is a sprite.
                if (!(symbolDef instanceof SpriteDefinition)) {
                    continue;
                }
                final SpriteDefinition sprite = (SpriteDefinition)symbolDef;
                final List actions = sprite.getTimeline().asList();
                // Sprites whose timeline list is null or empty contribute nothing.
                if (actions == null) {
                    continue;
                }
                if (actions.size() == 0) {
                    continue;
                }
                // Only AudioSource elements are recorded. The tag stored is the stream object
                // itself, not a Symbol, which is why the "soundstream" lists go to
                // exportSoundStreams rather than visitSymbols.
                for (final SoundStreamSource action : (List<SoundStreamSource>) actions) {
                    if (!(action instanceof AudioSource)) {
                        continue;
                    }
                    final AudioSource streamInfo = (AudioSource)action;
                    this.addToRepositoryMap(sourceMap, action, "soundstream", streamInfo.getOpener().getRoot());
                }
            }
        }
        // The root timeline is scanned in the same way as sprite timelines, so root-level audio
        // streams join the same per-provider grouping.
        final List movieActions = this.movie.getTimeline().asList();
        if (movieActions != null && movieActions.size() > 0) {
            for (final SoundStreamSource action2 : (List<SoundStreamSource>) movieActions) {
                if (!(action2 instanceof AudioSource)) {
                    continue;
                }
                final AudioSource streamInfo2 = (AudioSource)action2;
                this.addToRepositoryMap(sourceMap, action2, "soundstream", streamInfo2.getOpener().getRoot());
            }
        }
        // Each distinct provider yields one Repository element. Its type comes from the provider's
        // context, its base from getName and its name from getPath.
        for (final StreamProvider provider2 : (Set<StreamProvider>) sourceMap.keySet()) {
            this.writeStartElement("Repository", new String[] { "repositoryType", provider2.getContext().toString(), "repositoryBase", provider2.getName(), "repositoryName", provider2.getPath() });
            final Map objectMap = (Map) sourceMap.get(provider2);
            // A kind with no entries gives null from get. exportSoundStreams and visitSymbols both
            // write nothing for null, so absent kinds add no elements.
            this.exportSoundStreams((List) objectMap.get("soundstream"));
            this.visitSymbols((List) objectMap.get("sound"));
            this.visitSymbols((List) objectMap.get("image"));
            this.visitSymbols((List) objectMap.get("font"));
            this.visitSymbols((List) objectMap.get("video"));
            this.writeEndElement();
        }
        // Cleared so that the definition pass, which runs next, skips the external resource
        // output.
        this.exportingResources = false;
    }

    /**
     * Creates the inner map and the list on first use, then appends the tag. For example, two
     * images from one provider produce one entry whose "image" list holds both symbols. The same
     * tag added twice is kept twice.
     */
    private void addToRepositoryMap(final Map root, final Object tag, final String key, final StreamProvider source) {
        Map resourceMap = (Map) root.get(source);
        if (resourceMap == null) {
            resourceMap = new HashMap();
            root.put(source, resourceMap);
        }
        List contents = (List) resourceMap.get(key);
        if (contents == null) {
            contents = new ArrayList();
            resourceMap.put(key, contents);
        }
        contents.add(tag);
    }

    /**
     * Each entry must be a Symbol with a non-null definition. The definition is dispatched back to
     * this visitor with the symbol as the argument, which the visit overloads cast back to Symbol.
     */
    private void visitSymbols(final List symbols) throws Exception {
        if (symbols != null) {
            for (final Object symbol : symbols) {
                final Symbol symbolRec = (Symbol)symbol;
                final SymbolDefinition symbolDef = symbolRec.getDefinition();
                symbolDef.accept(this, symbolRec);
            }
        }
    }

    /**
     * Null or empty input writes nothing at all, not even an empty SoundStreams element.
     */
    protected void exportSoundStreams(final List streams) throws IOException {
        if (streams == null || streams.size() == 0) {
            return;
        }
        this.writeStartElement("SoundStreams", null);
        for (final AudioSource stream : (List<AudioSource>) streams) {
            this.exportSoundStream(stream);
        }
        this.writeEndElement();
    }

    /**
     * Time values are rounded to three places, so 1.23456 becomes "1.235". startTime and
     * sourceStartTime are passed only when positive, and duration is passed as null when it equals
     * the -1.0 marker.
     */
    protected void exportSoundStream(final AudioSource streamInfo) throws IOException {
        final double startTime = streamInfo.getStartTime();
        final double sourceStartTime = streamInfo.getEndTime();
        final double duration = streamInfo.getDuration();
        // The clip name is looked up only when the stream has a symbol; otherwise null is passed
        // for clipName.
        final String clipName = (streamInfo.getSymbol() != null) ? this.symbolTable.getSymbolName(streamInfo.getSymbol()) : null;
        this.writeEmptyElement("SoundStream", new String[] { "clipName", clipName, "resourceType", streamInfo.getKind().toString(), "format", streamInfo.getCodec().getName(), "resourceLocation", streamInfo.getSourceName(), "startTime", (startTime > 0.0) ? this.formatDecimal(startTime, 3) : null, "sourceStartTime", (sourceStartTime > 0.0) ? this.formatDecimal(sourceStartTime, 3) : null, "duration", (duration != -1.0) ? this.formatDecimal(duration, 3) : null });
    }

    /**
     * Writes nothing when there are no init clip actions. Otherwise each record becomes an
     * InitClip named after its target symbol, with its actions serialized in frame-action scope
     * and wrapped in CDATA between two delimiters.
     */
    protected void exportInitClipActions() throws Exception {
        final List records = this.movie.getInitClipActions();
        if (records.size() == 0) {
            return;
        }
        this.writeStartElement("InitClipActions", null);
        for (final InitClipAction record : (List<InitClipAction>) records) {
            this.writeStartElement("InitClip", new String[] { "name", this.symbolTable.getSymbolName(record.getTarget()) });
            this.startCdata();
            final StringWriter writer = new StringWriter();
            try {
                // Writing into a StringWriter first means a failed serialization never reaches the
                // output stream half-written. Whatever the buffer already holds is still emitted.
                this.actionWriter.write(writer, record.getActions(), ActionScope.frameActions);
            }
            catch (ScriptWriteException ex) {}
            super.writeText(RvmlWriter.cdataDelimiter + writer.getBuffer() + RvmlWriter.cdataDelimiter);
            this.endCdata();
            this.writeEndElement();
        }
        this.writeEndElement();
    }

    /**
     * Dispatches every symbol that has a definition, inside one Definitions element. A failure is
     * logged and the loop continues, so one bad definition does not stop the rest. Export and
     * import lists are then written as siblings after Definitions closes.
     */
    protected void exportDefinitions() throws IOException {
        final MovieSymbolTable symbols = this.movie.getSymbolTable();
        final Iterator iter = symbols.getSymbolNames().iterator();
        this.writeStartElement("Definitions", null);
        while (iter.hasNext()) {
            final Symbol symbol = (Symbol) iter.next();
            final SymbolDefinition symbolDef = symbol.getDefinition();
            // Symbols without a definition produce nothing here.
            if (symbolDef == null) {
                continue;
            }
            try {
                symbolDef.accept(this, symbol);
            }
            catch (UnsupportedOperationException op) {
                RvmlWriter.log.warn("Unknown symbol exists on export:" + symbols.getSymbolName(symbol));
            }
            catch (Exception e) {
                RvmlWriter.log.error(" Unknown exception while visiting ExportDefinitions", e);
            }
        }
        this.writeEndElement();
        this.exportSymbols();
        this.exportImports();
    }

    /**
     * Writes nothing when the movie has no export symbols. Otherwise there is one ExportSymbol per
     * entry, with name taken from the symbol table for the entry's type and exportName from the
     * entry itself.
     */
    protected void exportSymbols() throws IOException {
        final SymbolExport[] assoc = this.movie.getExportSymbols();
        final int count = assoc.length;
        if (count > 0) {
            this.writeStartElement("ExportSymbols", null);
            for (int i = 0; i < count; ++i) {
                this.writeEmptyElement("ExportSymbol", new String[] { "name", this.symbolTable.getSymbolName(assoc[i].getType()), "exportName", assoc[i].getName() });
            }
            this.writeEndElement();
        }
    }

    /**
     * Each import's state must be a ImportedSymbol. Its value becomes libraryName and its name
     * becomes importName.
     */
    protected void exportImports() throws IOException {
        // The whole ImportSymbols element is skipped when the list is empty.
        final List imports = this.movie.getImports();
        if (imports.size() > 0) {
            this.writeStartElement("ImportSymbols", null);
            for (final Symbol symbol : (List<Symbol>) imports) {
                final SymbolInfo record = this.symbolTable.getSymbolBinding(symbol);
                final ImportedSymbol value = (ImportedSymbol)symbol.getDefinition();
                this.writeStartElement("ImportSymbol", new String[] { "id", record.getName(), "libraryName", value.getValue(), "importName", value.getName() });
                this.exportDescription(record);
                this.writeEndElement();
            }
            this.writeEndElement();
        }
    }

    /**
     * The children always appear in the order Desc, FillStyles, LineStyles, Edges. Bounds are
     * written through formatBounds, for example "bounds(0.0, 0.0, 10.0, 20.0)".
     */
    protected void exportShape(final ShapeDefinition shape, final Symbol symbol) throws IOException {
        final double[] bounds = shape.getBounds();
        final SymbolInfo record = this.symbolTable.getSymbolBinding(symbol);
        this.writeStartElement("Shape", new String[] { "id", record.getName(), "bounds", this.formatBounds(bounds) });
        this.exportDescription(record);
        this.exportFillStyles(shape.getFillStyles());
        this.exportLineStyles(shape.getLineStyles());
        this.exportEdges(shape.getEdges());
        this.writeEndElement();
    }

    /**
     * Each common style pairs a style of the start shape with the style at the same position in
     * the end shape. FromShape is always written before ToShape.
     */
    protected void exportMorphShape(final MorphShape morph, final Symbol symbol) throws IOException {
        final SymbolInfo record = this.symbolTable.getSymbolBinding(symbol);
        this.writeStartElement("MorphShape", new String[] { "id", record.getName() });
        this.exportDescription(record);
        // Each pairs call interleaves start and end styles position by position, so the start
        // shape's list decides how many pairs are written.
        this.exportCommonFillStyles(this.pairs(morph.getStartShape().getFillStyles(), morph.getEndShape().getFillStyles()));
        this.exportCommonLineStyles(this.pairs(morph.getStartShape().getLineStyles(), morph.getEndShape().getLineStyles()));
        final double[] startBounds = morph.getStartShape().getBounds();
        this.writeStartElement("FromShape", new String[] { "bounds", this.formatBounds(startBounds) });
        this.exportEdges(morph.getStartShape().getEdges());
        this.writeEndElement();
        final double[] endBounds = morph.getEndShape().getBounds();
        this.writeStartElement("ToShape", new String[] { "bounds", this.formatBounds(endBounds) });
        this.exportEdges(morph.getEndShape().getEdges());
        this.writeEndElement();
        this.writeEndElement();
    }

    /**
     * The start and end styles alternating, as the common style lists are written.
     */
    private ArrayList pairs(final ArrayList start, final ArrayList end) {
        // For example, start [A, B] and end [C, D] give [A, C, B, D]. The end list must be at
        // least as long as the start list, or get throws IndexOutOfBoundsException. Extra end
        // styles are dropped.
        final ArrayList pairs = new ArrayList();
        for (int i = 0; i < start.size(); ++i) {
            pairs.add(start.get(i));
            pairs.add(end.get(i));
        }
        return pairs;
    }

    /**
     * Styles are numbered from 1, so the style at position 0 is visited with index 1. An exception
     * from one style is printed and the loop moves on to the next.
     */
    protected void exportFillStyles(final ArrayList styles) throws IOException {
        this.writeStartElement("FillStyles", null);
        for (int i = 0; i < styles.size(); ++i) {
            final ShapeElement fill = (ShapeElement) styles.get(i);
            try {
                fill.accept(this, new Integer(i + 1));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.writeEndElement();
    }

    // Start and end styles alternate; each pair shares one index.
    protected void exportCommonFillStyles(final ArrayList styles) throws IOException {
        // Positions i = 0 and 1 both get index 1, and positions 2 and 3 get index 2, because of
        // the i / 2 + 1 below. pairs() always yields an even count, so every FillStylePair opened
        // is closed again.
        this.writeStartElement("CommonFillStyles", null);
        // pairStart is true before even positions, where a pair element opens, and turns true
        // again after odd positions, where the pair closes.
        boolean pairStart = true;
        for (int i = 0; i < styles.size(); ++i) {
            final ShapeElement style = (ShapeElement) styles.get(i);
            if (pairStart) {
                this.writeStartElement("FillStylePair", null);
            }
            try {
                style.accept(this, new Integer(i / 2 + 1));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            pairStart = !pairStart;
            if (pairStart) {
                this.writeEndElement();
            }
        }
        this.writeEndElement();
    }

    /**
     * Numbered from 1 in the same way as exportFillStyles, with per-style exceptions printed and
     * skipped.
     */
    protected void exportLineStyles(final ArrayList styles) throws IOException {
        this.writeStartElement("LineStyles", null);
        for (int i = 0; i < styles.size(); ++i) {
            final ShapeElement line = (ShapeElement) styles.get(i);
            try {
                line.accept(this, new Integer(i + 1));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.writeEndElement();
    }

    /**
     * Same pairing scheme as exportCommonFillStyles, with LineStylePair as the wrapper and index i
     * / 2 + 1.
     */
    protected void exportCommonLineStyles(final ArrayList styles) throws IOException {
        this.writeStartElement("CommonLineStyles", null);
        boolean pairStart = true;
        for (int i = 0; i < styles.size(); ++i) {
            final ShapeElement style = (ShapeElement) styles.get(i);
            if (pairStart) {
                this.writeStartElement("LineStylePair", null);
            }
            try {
                style.accept(this, new Integer(i / 2 + 1));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            pairStart = !pairStart;
            if (pairStart) {
                this.writeEndElement();
            }
        }
        this.writeEndElement();
    }

    /**
     * Edges are visited with a null argument, so they carry no index. Each exception is printed
     * and the remaining edges are still written.
     */
    protected void exportEdges(final ArrayList edges) throws IOException {
        this.writeStartElement("Edges", null);
        for (int i = 0; i < edges.size(); ++i) {
            final ShapeElement record = (ShapeElement) edges.get(i);
            try {
                record.accept(this, null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.writeEndElement();
    }

    /**
     * Returns early outside the repository pass unless font-definition mode is on. In that mode
     * the font is written as a full FontDefinition. Otherwise a Font reference element with the
     * resource location is written.
     */
    protected void exportFont(final GlyphCollector font, final Symbol symbol) throws IOException {
        if (!this.exportingResources && !this.exportFontDefinitions) {
            return;
        }
        final FontData source = font.getFontSource();
        // includeAll is true when the movie's segment index lists no segments for this font; it
        // drives both the "all" range and forceOutput.
        final boolean includeAll = this.movie.getSegmentIndex().getSegments(font).size() == 0;
        if (this.exportFontDefinitions) {
            this.exportFontDefinition(source, symbol, font.getFontRange(), includeAll);
        }
        else {
            final MediaKind fontLocation = source.getStore().getStorageKind(source.getSource());
            String fontKnownCodes = null;
            // knownCodes is passed only for USER_FONT storage; other locations get null.
            if (fontLocation == MediaKind.USER_FONT) {
                fontKnownCodes = source.getIndexedChars().toString();
            }
            final FontRange included = font.getFontRange();
            final int count = included.getCount();
            String fontRange;
            // Chooses the range text. An explicit "all" range, or an empty range while includeAll
            // holds, gives "all". An empty range that the segment index does use gives "defined".
            // Any non-empty range is written through its toString.
            if (included.isAll() || (count == 0 && includeAll)) {
                fontRange = "all";
            }
            else if (count == 0) {
                fontRange = "defined";
            }
            else {
                fontRange = included.toString();
            }
            final SymbolInfo record = this.symbolTable.getSymbolBinding(symbol);
            this.writeStartElement("Font", new String[] { "id", record.getName(), "fontName", source.getTextValue(), "fontStyle", this.fontStyle(source), "codeClass", this.codeClassName(font.getLayoutMode()), "resourceLocation", source.getName(), "knownCodes", fontKnownCodes, "fontRange", fontRange, "forceOutput", includeAll ? "Yes" : null });
            this.exportDescription(record);
            this.writeEndElement();
        }
    }

    /**
     * buildAdvanceTable runs on the font source before its glyphs and timing are read if it is not yet
     * enabled.
     * The Glyphs and Kernings elements are left out when empty, and FontMetrics is left out when
     * there is no timing table.
     */
    protected void exportFontDefinition(final FontData source, final Symbol symbol, final FontRange included, final boolean forceOutput) throws IOException {
        // Same range choice as exportFont, with forceOutput in place of includeAll. For example,
        // count 0 with forceOutput false gives "defined".
        final int count = included.getCount();
        String fontRange;
        if (included.isAll() || (count == 0 && forceOutput)) {
            fontRange = "all";
        }
        else if (count == 0) {
            fontRange = "defined";
        }
        else {
            fontRange = included.toString();
        }
        final SymbolInfo record = this.symbolTable.getSymbolBinding(symbol);
        this.writeStartElement("FontDefinition", new String[] { "id", record.getName(), "fontName", source.getTextValue(), "fontStyle", this.fontStyle(source), "fontRange", fontRange, "forceOutput", forceOutput ? "Yes" : null });
        this.exportDescription(record);
        if (!source.hasAdvanceTable()) {
            source.buildAdvanceTable();
        }
        // The table may still be null after the build, in which case FontMetrics and Kernings are
        // both left out.
        final AdvanceTable table = source.getAdvanceTable();
        final List glyphs = source.getSegments();
        // Glyphs are written in the order the font source lists its segments.
        if (glyphs.size() > 0) {
            this.writeStartElement("Glyphs", null);
            for (int i = 0; i < glyphs.size(); ++i) {
                this.exportGlyph((GlyphEntry) glyphs.get(i));
            }
            this.writeEndElement();
        }
        if (table != null) {
            // Metrics and kerning adjustments are written with Double.toString, without the
            // rounding that formatDecimal applies.
            this.writeStartElement("FontMetrics", new String[] { "ascent", Double.toString(table.getAscent()), "descent", Double.toString(table.getDescent()), "leading", Double.toString(table.getLeading()) });
            final List kerningPairs = table.getEntries();
            if (kerningPairs.size() > 0) {
                this.writeStartElement("Kernings", null);
                for (int i = 0; i < kerningPairs.size(); ++i) {
                    final AdvanceTable.KerningPair pair = (AdvanceTable.KerningPair) kerningPairs.get(i);
                    this.writeEmptyElement("KerningPair", new String[] { "char1", Integer.toString(pair.getFrom()), "char2", Integer.toString(pair.getTo()), "adjustment", Double.toString(pair.getAdvance()) });
                }
                this.writeEndElement();
            }
            this.writeEndElement();
        }
        this.writeEndElement();
    }

    /**
     * The char attribute is set only for printable ASCII codes 32 to 126, so code 65 gives "A"
     * while code 10 passes null. Only Point2DHolder path elements are written; the rest of the
     * glyph's edge list is skipped.
     */
    protected void exportGlyph(final GlyphEntry glyph) throws IOException {
        final int code = glyph.getCode();
        final double[] bounds = glyph.getShape().getBounds();
        final double advance = glyph.getAdvance();
        String charString = null;
        if (code > 31 && code < 127) {
            charString = Character.toString((char)code);
        }
        this.writeStartElement("Glyph", new String[] { "code", Integer.toString(code), "char", charString, "advance", Double.toString(advance), "bounds", this.formatBounds(bounds) });
        final List glyphShape = glyph.getShape().getEdges();
        for (int i = 0; i < glyphShape.size(); ++i) {
            final ShapeElement pathComponent = (ShapeElement) glyphShape.get(i);
            if (pathComponent instanceof Point2DHolder) {
                try {
                    pathComponent.accept(this, null);
                }
                catch (Exception e) {
                    RvmlWriter.log.warn("Exception outputting glyph PathComponent", e);
                    throw new IOException("Error in PathComponent for Glyph");
                }
            }
        }
        this.writeEndElement();
    }

    /**
     * The Text element's transform is written only when the matrix is not the identity. Segments
     * follow in order, each with only the font and size that changed.
     */
    protected void exportText(final TextDefinition text, final Symbol symbol) throws IOException {
        final SymbolInfo record = this.symbolTable.getSymbolBinding(symbol);
        this.writeStartElement("Text", new String[] { "id", record.getName(), "bounds", this.formatBounds(text.getBounds()) });
        this.exportDescription(record);
        final TransformMatrix matrix = text.getMatrix();
        if (!TransformMatrix.isIdentity(matrix)) {
            this.exportMatrix(matrix);
        }
        final ArrayList segments = text.getRecords();
        String font = null;
        Object color = null;
        // font starts null and fontSize starts at Double.MIN_VALUE, so the first segment always
        // writes both values. For example, segments (F, 12), (F, 12), (F, 14) write fontID F with
        // fontSize 12, then neither, then fontSize 14 only.
        double fontSize = Double.MIN_VALUE;
        double x = 0.0;
        for (int i = 0; i < segments.size(); ++i) {
            boolean newFont = true;
            boolean newSize = true;
            final TextDefinition.TextRecord segment = (TextDefinition.TextRecord) segments.get(i);
            final TextRun run = segment.getRun();
            final ArrayList advanceStrings = new ArrayList();
            final double[] advances = run.getAdvances();
            for (int j = 0; j < advances.length; ++j) {
                advanceStrings.add(Double.toString(advances[j]));
            }
            final String fontName = this.symbolTable.getSymbolName(run.getSymbol());
            final double size = segment.getAdvance();
            // Font and size are only written when they change from the previous segment.
            if (fontName.equals(font)) {
                newFont = false;
            }
            // Size is compared only when the font is unchanged, so a font change always writes the
            // size as well.
            if (!newFont && size == fontSize) {
                newSize = false;
            }
            String output = run.getText();
            String bytes = null;
            // Text holding disallowed control characters is replaced by its character codes, and
            // output becomes null so that only one of the text and binaryCodes attributes is set.
            if (this.needsBinaryEncoding(output)) {
                bytes = this.encodeBinary(output);
                output = null;
            }
            // advances are formatted through formatList with an empty name, for example "(12.0,
            // 8.5)", and an empty array gives "()". color and opacity are computed for every
            // segment.
            this.writeEmptyElement("Segment", new String[] { "text", output, "binaryCodes", bytes, "fontID", newFont ? fontName : null, "fontSize", newSize ? Double.toString(segment.getAdvance()) : null, "x", segment.hasXOffset() ? Double.toString(segment.getXOffset()) : null, "y", segment.hasYOffset() ? Double.toString(segment.getYOffset()) : null, "color", this.colorName(segment.getColor()), "opacity", this.alphaValue(segment.getColor()), "advances", this.formatList("", advanceStrings) });
            font = fontName;
            fontSize = size;
        }
        this.writeEndElement();
    }

    /**
     * Attributes equal to their default are passed as null: line spacing 2.0, zero indentation and
     * margins, and alignment code 0. fontSize, charLimit and properties are always given a value.
     */
    protected void exportEditField(final EditFieldDefinition field, final Symbol symbol) throws IOException {
        final RgbColor color = field.getColor();
        final double spacing = field.getLineHeight();
        final double left = field.getOffsetX();
        final double right = field.getOffsetY();
        final double indent = field.getPadding();
        final int alignment = field.getJustification();
        final SymbolInfo record = this.symbolTable.getSymbolBinding(symbol);
        this.writeStartElement("EditField", new String[] { "id", record.getName(), "bounds", this.formatBounds(field.getBounds()), "fieldName", field.getText(), "fontID", this.symbolTable.getSymbolName(field.getFont().getSymbol()), "fontSize", Double.toString(field.getBaseline2()), "lineSpacing", (spacing == 2.0) ? null : Double.toString(spacing), "indentation", (indent == 0.0) ? null : Double.toString(indent), "leftMargin", (left == 0.0) ? null : Double.toString(left), "rightMargin", (right == 0.0) ? null : Double.toString(right), "alignment", (alignment == 0) ? null : this.alignmentName(alignment), "charLimit", Integer.toString(field.getLineSpacing()), "color", this.colorName(color), "opacity", this.alphaValue(color), "properties", this.editFieldProperties(field) });
        this.exportDescription(record);
        final String content = field.getFont().getText();
        // InitialText is written only for non-empty content taken from the field's font.
        if (content != null && content.length() > 0) {
            this.writeStartElement("InitialText", null);
            // isItalic is the flag that editFieldProperties reports as "html". In that case the
            // content gets the same startCdata and endCdata bracketing that raw data blocks
            // use.
            if (field.isItalic()) {
                this.startCdata();
                super.writeText(content);
                this.endCdata();
            }
            else {
                super.writeText(content);
            }
            this.writeEndElement();
        }
        this.writeEndElement();
    }

    // True when the text holds control characters other than tab, newline and carriage return.
    protected boolean needsBinaryEncoding(final String string) {
        final char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            final char ch = chars[i];
            if (ch < ' ') {
                switch (ch) {
                    case '\t':
                    case '\n':
                    case '\r': {
                        continue;
                    }
                    default: {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Codes are written in decimal inside parentheses, so "A" followed by the character with code
     * 1 gives "(65, 1)". An empty string returns null.
     */
    protected String encodeBinary(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 0) {
            return null;
        }
        final StringBuffer output = new StringBuffer();
        output.append('(').append((int)chars[0]);
        for (int i = 1; i < chars.length; ++i) {
            final char ch = chars[i];
            output.append(", ").append((int)ch);
        }
        output.append(')');
        return output.toString();
    }

    /**
     * Each true flag appends its word in a fixed order, so a field with the first two flags set
     * gives "(selectable, border)". With no flags set the result is "()" rather than null.
     */
    protected String editFieldProperties(final EditFieldDefinition field) {
        final ArrayList properties = new ArrayList();
        if (field.isWrapText()) {
            properties.add("selectable");
        }
        if (field.isUnderline()) {
            properties.add("border");
        }
        if (field.isItalic()) {
            properties.add("html");
        }
        if (field.isVisible()) {
            properties.add("systemFont");
        }
        if (field.isShadow()) {
            properties.add("wordWrap");
        }
        if (field.isOutline()) {
            properties.add("multiLine");
        }
        if (field.isStrikethrough()) {
            properties.add("password");
        }
        if (field.isEnabled()) {
            properties.add("editable");
        }
        if (field.isScaled()) {
            properties.add("autosize");
        }
        return this.formatList("", properties);
    }

    /**
     * Returns null when neither bold nor italic is set. Otherwise the result is "(bold)",
     * "(italic)" or "(bold, italic)", always in that order.
     */
    protected String fontStyle(final FontData font) {
        if (!font.isBold() && !font.isItalic()) {
            return null;
        }
        final ArrayList styleList = new ArrayList(2);
        if (font.isBold()) {
            styleList.add("bold");
        }
        if (font.isItalic()) {
            styleList.add("italic");
        }
        return this.formatList("", styleList);
    }

    /**
     * Codes 1 to 5 map to script names, and any other code returns null.
     */
    protected String codeClassName(final int classNumber) {
        switch (classNumber) {
            case 1: {
                return "Latin";
            }
            case 2: {
                return "Japanese";
            }
            case 3: {
                return "Korean";
            }
            case 4: {
                return "SimpChinese";
            }
            case 5: {
                return "TradChinese";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Code 0 and any code other than 1 to 3 map to "left". exportEditField passes null for code 0
     * before calling this.
     */
    protected String alignmentName(final int alignmentCode) {
        switch (alignmentCode) {
            case 1: {
                return "right";
            }
            case 2: {
                return "centre";
            }
            case 3: {
                return "fill";
            }
            default: {
                return "left";
            }
        }
    }

    /**
     * The child order is Desc, Layers (only when non-empty), ButtonSound, ButtonActions. Each
     * layer writes its matrix only when it is not the identity, and its colour transform when one
     * is present.
     */
    protected void exportButton(final ButtonDefinition button, final Symbol symbol) throws IOException {
        final List actions = button.getActions();
        final List layers = button.getRecords();
        final boolean dragTarget = button.isDragTarget();
        final SymbolInfo record = this.symbolTable.getSymbolBinding(symbol);
        this.writeStartElement("Button", new String[] { "id", record.getName(), "dragTarget", dragTarget ? "Yes" : "No" });
        this.exportDescription(record);
        if (layers.size() > 0) {
            this.writeStartElement("Layers", null);
            for (int i = 0; i < layers.size(); ++i) {
                final ButtonRecord layer = (ButtonRecord) layers.get(i);
                final Symbol content = layer.getSymbol();
                this.writeStartElement("Layer", new String[] { "states", this.buttonStates(layer), "symbol", this.symbolTable.getSymbolName(content), "depth", Integer.toString(layer.getDepth()) });
                final TransformMatrix matrix = layer.getMatrix();
                if (!TransformMatrix.isIdentity(matrix)) {
                    this.exportMatrix(matrix);
                }
                this.exportColorTransform(layer.getColorTransform());
                this.writeEndElement();
            }
            this.writeEndElement();
        }
        this.exportButtonSound(button.getSounds());
        this.exportActions(actions, ActionScope.buttonActions);
        this.writeEndElement();
    }

    /**
     * States are joined in the order up, down, hit, over. A layer with no state set returns null.
     */
    protected String buttonStates(final ButtonRecord layer) {
        final ArrayList flags = new ArrayList();
        if (layer.isUp()) {
            flags.add("up");
        }
        if (layer.isDown()) {
            flags.add("down");
        }
        if (layer.isHit()) {
            flags.add("hit");
        }
        if (layer.isOver()) {
            flags.add("over");
        }
        if (flags.size() > 0) {
            return this.formatList("", flags);
        }
        return null;
    }

    /**
     * Writes one Frame with its labels, its tags dispatched through the visitor and its actions
     * last. A non-null label array must hold at least one entry, because the first entry is read
     * whenever the depth is 1.
     */
    protected void exportFrame(final Frame frame) throws Exception {
        final Frame.FrameLabel[] frameLabels = frame.getLabels();
        final Tag[] tags = frame.getTags();
        String anchor = null;
        String label = null;
        if (this.timelineDepth == 1 && frameLabels != null) {
            final int labelFlags = frameLabels[0].getPriority();
            label = frameLabels[0].getLabel();
            // A label is marked as an anchor when bit 0 of its priority is set and the movie
            // version is above 5. For example, priority 3 in a version 6 movie gives "Yes".
            if ((labelFlags & 0x1) != 0x0 && this.movie.getVersion() > 5) {
                anchor = "Yes";
            }
        }
        this.writeStartElement("Frame", new String[] { "frameLabel", label, "frameNo", Integer.toString(this.frameNumber), "anchorFrame", anchor });
        // Labels after the first become FrameLabel children. At any depth other than 1 the first
        // label is not written.
        if (frameLabels != null && frameLabels.length > 1) {
            for (int i = 1; i < frameLabels.length; ++i) {
                final int labelFlags = frameLabels[i].getPriority();
                label = frameLabels[i].getLabel();
                anchor = null;
                if ((labelFlags & 0x1) != 0x0 && this.movie.getVersion() > 5) {
                    anchor = "Yes";
                }
                this.writeEmptyElement("FrameLabel", new String[] { "frameLabel", label, "anchorFrame", anchor });
            }
        }
        for (int i = 0; i < tags.length; ++i) {
            // Each tag dispatches back into this visitor, for example to visit(PlaceCommand), which
            // writes Place.
            tags[i].execute(this, null);
        }
        // Frame actions follow all tags, so they come after the Place, Remove and similar elements
        // in the output.
        this.exportActions(frame.getActions(), ActionScope.frameActions);
        this.writeEndElement();
    }

    /**
     * A run of two or more frames becomes one EmptyFrame carrying the count, one frame becomes a
     * bare Frame element, and zero or a negative count writes nothing.
     */
    protected void exportEmptyFrames(final int count) throws IOException {
        if (count > 1) {
            this.writeEmptyElement("EmptyFrame", new String[] { "blankFrames", Integer.toString(count) });
        }
        else if (count == 1) {
            this.writeEmptyElement("Frame", null);
        }
    }

    /**
     * A null list writes nothing. The actions are serialized into a buffer first. An
     * ScriptWriteException is swallowed, which leaves empty text between the delimiters.
     */
    protected void exportActions(final List actionList, final ActionScope context) throws IOException {
        // The wrapper element follows the scope. Any other scope opens no element, yet the final
        // writeEndElement still runs.
        if (actionList == null) {
            return;
        }
        if (context == ActionScope.frameActions) {
            this.writeStartElement("FrameActions", null);
        }
        else if (context == ActionScope.buttonActions) {
            this.writeStartElement("ButtonActions", null);
        }
        else if (context == ActionScope.clipActions) {
            this.writeStartElement("MovieClipActions", null);
        }
        // A CDATA section is opened before raw text is written through super.writeText. The same
        // pattern appears wherever a block of raw text is emitted.
        this.startCdata();
        final StringWriter writer = new StringWriter();
        try {
            this.actionWriter.write(writer, actionList, context);
        }
        catch (ScriptWriteException ex) {}
        super.writeText(RvmlWriter.cdataDelimiter + writer.getBuffer() + RvmlWriter.cdataDelimiter);
        this.endCdata();
        this.writeEndElement();
    }

    /**
     * The name attribute is the target symbol's name from the symbol table, and depth is the
     * display depth.
     */
    protected void exportRemove(final RemoveCommand command) throws IOException {
        RvmlWriter.log.info("exporting Remove command");
        this.writeEmptyElement("Remove", new String[] { "name", this.symbolTable.getSymbolName(command.getSymbol()), "depth", Integer.toString(command.getDepth()) });
    }

    /**
     * ratio is passed only when non-negative. The matrix and colour transform are always passed
     * on, and each returns at once on null.
     */
    protected void exportAlter(final AlterCommand command) throws IOException {
        RvmlWriter.log.info("exporting Alter command");
        final int ratio = command.getRatio();
        this.writeStartElement("Alter", new String[] { "name", this.symbolTable.getSymbolName(command.getSymbol()), "depth", Integer.toString(command.getDepth()), "ratio", (ratio >= 0) ? Integer.toString(ratio) : null });
        this.exportMatrix(command.getMatrix());
        this.exportColorTransform(command.getColorTransform());
        this.writeEndElement();
    }

    /**
     * A Replace writes its matrix even when it is the identity, while a Place writes it only when
     * it differs. clipDepth is passed only when positive, and ratio only when non-negative.
     */
    protected void exportPlace(final PlaceCommand command, final boolean replace) throws IOException {
        RvmlWriter.log.info("exporting Place command");
        final int clipDepth = command.getClipDepth();
        final int ratio = command.getRatio();
        this.writeStartElement(replace ? "Replace" : "Place", new String[] { "name", this.symbolTable.getSymbolName(command.getSymbol()), "depth", Integer.toString(command.getDepth()), "instanceName", command.getInstanceName(), "ratio", (ratio >= 0) ? Integer.toString(ratio) : null, "clipDepth", (clipDepth > 0) ? Integer.toString(clipDepth) : null });
        final TransformMatrix matrix = command.getMatrix();
        if (replace || !TransformMatrix.isIdentity(matrix)) {
            this.exportMatrix(matrix);
        }
        this.exportColorTransform(command.getColorTransform());
        final List clipActions = command.getClipActions();
        // Clip actions are written only when present, and they use the MovieClipActions wrapper.
        if (clipActions != null) {
            this.exportActions(clipActions, ActionScope.clipActions);
        }
        this.writeEndElement();
    }

    /**
     * Null sounds write nothing. Otherwise the four optional children come in the order roll over,
     * roll out, press, release, each with its SoundInfo.
     */
    protected void exportButtonSound(final ButtonSounds sounds) throws IOException {
        RvmlWriter.log.info("exporting ButtonSound command");
        if (sounds == null) {
            return;
        }
        this.writeStartElement("ButtonSound", null);
        if (sounds.hasRollover()) {
            this.writeStartElement("ButtonRollOverSound", new String[] { "soundName", this.symbolTable.getSymbolName(sounds.getRolloverSound()) });
            this.exportSoundInfo(sounds.getRolloverEffect());
            this.writeEndElement();
        }
        if (sounds.hasRollout()) {
            this.writeStartElement("ButtonRollOutSound", new String[] { "soundName", this.symbolTable.getSymbolName(sounds.getRolloutSound()) });
            this.exportSoundInfo(sounds.getRolloutEffect());
            this.writeEndElement();
        }
        if (sounds.hasPress()) {
            this.writeStartElement("ButtonPressSound", new String[] { "soundName", this.symbolTable.getSymbolName(sounds.getPressSound()) });
            this.exportSoundInfo(sounds.getPressEffect());
            this.writeEndElement();
        }
        if (sounds.hasRelease()) {
            this.writeStartElement("ButtonReleaseSound", new String[] { "soundName", this.symbolTable.getSymbolName(sounds.getReleaseSound()) });
            this.exportSoundInfo(sounds.getReleaseEffect());
            this.writeEndElement();
        }
        this.writeEndElement();
    }

    // Sample positions are written as milliseconds, envelope volumes as percentages.
    protected void exportSoundInfo(final SoundInfo info) throws IOException {
        if (info == null) {
            return;
        }
        // startPoint and endPoint are omitted at -1. For example, a start point of 22000 samples
        // gives round(22000 * 1000 / 44000) = 500. loopCount is always written.
        this.writeStartElement("SoundInfo", new String[] { "uniquePlay", info.isUniquePlay() ? "Yes" : "No", "stopPlaying", info.isStopPlaying() ? "Yes" : "No", "startPoint", (info.getStartPoint() != -1) ? Long.toString(Math.round(info.getStartPoint() * 1000.0 / 44000.0)) : null, "endPoint", (info.getEndPoint() != -1) ? Long.toString(Math.round(info.getEndPoint() * 1000.0 / 44000.0)) : null, "loopCount", Integer.toString(info.getLoopCount()) });
        final EnvelopePoint[] envelopes = info.getEnvelopes();
        for (int i = 0; i < envelopes.length; ++i) {
            // Volumes scale from 32768 to 100, so 16384 gives 50 and 32768 gives 100.
            this.writeEmptyElement("SoundEnvelope", new String[] { "mark", Long.toString(Math.round(envelopes[i].mark * 1000.0 / 44000.0)), "leftVolume", Long.toString(Math.round(envelopes[i].leftVolume * 100.0 / 32768.0)), "rightVolume", Long.toString(Math.round(envelopes[i].rightVolume * 100.0 / 32768.0)) });
        }
        this.writeEndElement();
    }

    protected void exportPlaySound(final PlaySoundCommand command) throws IOException {
        RvmlWriter.log.info("exporting sound command");
        this.writeStartElement("PlaceSound", new String[] { "name", this.symbolTable.getSymbolName(command.getSymbol()) });
        this.exportSoundInfo(command.getSoundInfo());
        this.writeEndElement();
    }

    /**
     * isRGBA is fixed to true, so the transform must be a AlphaColorTransform for the casts below.
     * Multipliers equal to 1.0 and offsets equal to 0 are left null.
     */
    protected void exportColorTransform(final ColorTransform transform) throws IOException {
        if (transform == null) {
            return;
        }
        final boolean isRGBA = true;
        final double redMult = transform.getRedMultiplier();
        final double greenMult = transform.getGreenMultiplier();
        final double blueMult = transform.getBlueMultiplier();
        final double alphaMult = isRGBA ? ((AlphaColorTransform)transform).getAlphaMultiplier() : 1.0;
        final int redOffset = transform.getRedOffset();
        final int greenOffset = transform.getGreenOffset();
        final int blueOffset = transform.getBlueOffset();
        final int alphaOffset = isRGBA ? ((AlphaColorTransform)transform).getAlphaOffset() : 0;
        // Multipliers are written with Double.toString, so a red multiplier of 0.5 gives "0.5" and
        // 1.0 gives null.
        this.writeEmptyElement(isRGBA ? "RGBAColorTransform" : "RGBColorTransform", new String[] { "multRed", (redMult != 1.0) ? Double.toString(redMult) : null, "multGreen", (greenMult != 1.0) ? Double.toString(greenMult) : null, "multBlue", (blueMult != 1.0) ? Double.toString(blueMult) : null, "multAlpha", (alphaMult != 1.0) ? Double.toString(alphaMult) : null, "addRed", (redOffset != 0) ? Integer.toString(redOffset) : null, "addGreen", (greenOffset != 0) ? Integer.toString(greenOffset) : null, "addBlue", (blueOffset != 0) ? Integer.toString(blueOffset) : null, "addAlpha", (alphaOffset != 0) ? Integer.toString(alphaOffset) : null });
    }

    // Translation is converted from twips to pixels.
    protected void exportMatrix(final TransformMatrix matrix) throws IOException {
        // Rotation values count as uniform when they differ by less than 0.01. A uniform zero
        // rotation writes no rotate value, a uniform non-zero rotation writes only rotate, and
        // differing values write rotateX and rotateY. Scale follows the same rule around 1.0.
        if (matrix == null) {
            return;
        }
        final double rotX = matrix.getRotationY();
        final double rotY = matrix.getRotationX();
        final boolean uniformRotation = Math.abs(rotX - rotY) < 0.01;
        String rotString1 = null;
        String rotString2 = null;
        if (!uniformRotation || rotX != 0.0) {
            rotString1 = this.formatDecimal(rotX, 4);
            if (!uniformRotation) {
                rotString2 = this.formatDecimal(rotY, 4);
            }
        }
        final double xScale = matrix.getRotScaleX();
        final double yScale = matrix.getRotScaleY();
        // For example, scales 2.0 and 2.005 are uniform, so only scale="2.0" is written, while 1.0
        // and 1.0 write no scale value.
        final boolean uniformScale = Math.abs(xScale - yScale) < 0.01;
        String scaleString1 = null;
        String scaleString2 = null;
        if (!uniformScale || xScale != 1.0) {
            scaleString1 = this.formatDecimal(xScale, 4);
            if (!uniformScale) {
                scaleString2 = this.formatDecimal(yScale, 4);
            }
        }
        // Translation is divided by 20, so 200 becomes "10.0". The attribute names switch between
        // the single and the per-axis forms depending on uniformity.
        this.writeEmptyElement("Transform", new String[] { uniformRotation ? "rotate" : "rotateX", rotString1, "rotateY", rotString2, uniformScale ? "scale" : "scaleX", scaleString1, "scaleY", scaleString2, "translateX", Double.toString(matrix.getTranslateX() / 20.0), "translateY", Double.toString(matrix.getTranslateY() / 20.0) });
    }

    /**
     * Numbering restarts at 1 for each timeline. For example, blocks [frame, 3 blanks, frame]
     * write Frame 1, EmptyFrame with blankFrames 3, then Frame 5.
     */
    protected void exportTimeline(final Timeline list) throws IOException {
        this.frameNumber = 1;
        ++this.timelineDepth;
        this.writeStartElement("Timeline", new String[] { "frameCount", Integer.toString(list.size()) });
        try {
            final Iterator frames = list.iterator();
            while (frames.hasNext()) {
                final FrameBlock frame = (FrameBlock) frames.next();
                // A positive count marks a run of blank frames, and only blocks with no such count
                // carry a frame payload.
                final int blanks = frame.getCount();
                if (blanks > 0) {
                    this.exportEmptyFrames(blanks);
                    this.frameNumber += blanks;
                }
                else {
                    try {
                        this.exportFrame(frame.getPayload());
                    }
                    catch (Exception e) {
                        // A failing frame is logged and its number still advances, so later frames
                        // keep their positions.
                        RvmlWriter.log.error("Error outputting frame details", e);
                    }
                    ++this.frameNumber;
                }
            }
        }
        finally {
            // The finally block closes Timeline and restores the depth even when writing fails, so
            // the depth count stays balanced.
            this.writeEndElement();
            --this.timelineDepth;
        }
    }

    @Override
    public Object visit(final SymbolDefinition symbolDef, final Object object) {
        // Fallback for definition types with no specific overload. It only logs at debug level and
        // writes nothing.
        RvmlWriter.log.debug("Generic Handler called with object of class " + symbolDef.getClass().toString());
        return object;
    }

    @Override
    public Object visit(final ImportedSymbol loader, final Object object) throws IOException {
        // Imported symbols write nothing during the visits; exportImports writes them after
        // Definitions.
        return object;
    }

    @Override
    public Object visit(final ButtonDefinition button, final Object object) throws IOException {
        RvmlWriter.log.info("visit: Button");
        this.exportButton(button, (Symbol)object);
        return object;
    }

    @Override
    public Object visit(final EditFieldDefinition field, final Object object) throws IOException {
        RvmlWriter.log.info("visit: editField");
        this.exportEditField(field, (Symbol)object);
        return object;
    }

    /**
     * Writes an embedded Image header, and also the hex-dumped JPEG data when includeImageData is
     * set.
     */
    @Override
    public Object visit(final JpegImage tag, final Object object) throws IOException {
        RvmlWriter.log.info("visit: JPEG2Contents");
        final SymbolInfo record = this.symbolTable.getSymbolBinding((Symbol)object);
        this.writeStartElement("Image", new String[] { "id", record.getName(), "resourceType", "embedded", "resource", "none" });
        this.exportDescription(record);
        if (this.includeImageData) {
            this.writeStartElement("ImageData", null);
            this.startCdata();
            this.writeText(HexDump.dumpToString(tag.getData(), 0L, ""));
            this.endCdata();
            this.writeEndElement();
        }
        this.writeEndElement();
        return object;
    }

    @Override
    public Object visit(final RasterImage raster, final Object object) throws IOException {
        RvmlWriter.log.info("visit: LosslessContents");
        final SymbolInfo record = this.symbolTable.getSymbolBinding((Symbol)object);
        String permittedColors = null;
        // Bitmap formats 3, 4 and 5 give "8 Bit", "16 Bit" and "32 Bit"; other values pass null.
        // With image data enabled the palette is written before the pixels, and getPalette must
        // not return null.
        if (raster.getBitmapFormat() == 3) {
            permittedColors = "8 Bit";
        }
        else if (raster.getBitmapFormat() == 4) {
            permittedColors = "16 Bit";
        }
        else if (raster.getBitmapFormat() == 5) {
            permittedColors = "32 Bit";
        }
        this.writeStartElement("Image", new String[] { "id", record.getName(), "format", permittedColors, "width", Integer.toString(raster.getWidth()), "height", Integer.toString(raster.getHeight()), "resourceType", "embedded", "resource", "none" });
        this.exportDescription(record);
        if (this.includeImageData) {
            this.writeStartElement("ColorTable", null);
            final RgbColor[] colors = raster.getPalette();
            for (int i = 0; i < colors.length; ++i) {
                this.writeEmptyElement("Color", new String[] { "color", this.colorName(colors[i]), "opacity", this.alphaValue(colors[i]) });
            }
            this.writeEndElement();
            this.writeStartElement("ImageData", null);
            this.startCdata();
            this.writeText(HexDump.dumpToString(raster.getPixels(), 0L, ""));
            this.endCdata();
            this.writeEndElement();
        }
        this.writeEndElement();
        return object;
    }

    @Override
    public Object visit(final AlphaJpegImage tag, final Object object) throws IOException {
        RvmlWriter.log.info("visit: JPEG3Contents");
        final SymbolInfo record = this.symbolTable.getSymbolBinding((Symbol)object);
        this.writeStartElement("Image", new String[] { "id", record.getName(), "resourceType", "embedded", "resource", "none" });
        this.exportDescription(record);
        // Colour data and alpha data are dumped into separate elements, ImageData first.
        if (this.includeImageData) {
            this.writeStartElement("ImageData", null);
            this.startCdata();
            this.writeText(HexDump.dumpToString(tag.getImageData(), 0L, ""));
            this.endCdata();
            this.writeEndElement();
            this.writeStartElement("AlphaData", null);
            this.startCdata();
            this.writeText(HexDump.dumpToString(tag.getAlphaData(), 0L, ""));
            this.endCdata();
            this.writeEndElement();
        }
        this.writeEndElement();
        return object;
    }

    @Override
    public Object visit(final JpegBitsImage tag, final Object object) throws IOException {
        RvmlWriter.log.info("visit: JPEGBitsContents");
        final SymbolInfo record = this.symbolTable.getSymbolBinding((Symbol)object);
        this.writeStartElement("Image", new String[] { "id", record.getName(), "resourceType", "embedded", "resource", "none" });
        this.exportDescription(record);
        if (this.includeImageData) {
            // The shared JPEG table is written only once per movie.
            if (!this.jpegTableWritten) {
                this.writeStartElement("JPEGTable", null);
                this.startCdata();
                this.writeText(HexDump.dumpToString(tag.getData2(), 0L, ""));
                this.endCdata();
                this.jpegTableWritten = true;
                this.writeEndElement();
            }
            this.writeStartElement("ImageData", null);
            this.startCdata();
            this.writeText(HexDump.dumpToString(tag.getData(), 0L, ""));
            this.endCdata();
            this.writeEndElement();
        }
        this.writeEndElement();
        return object;
    }

    @Override
    public Object visit(final LoadableImage resource, final Object object) throws IOException {
        RvmlWriter.log.info("visit: ImageResource");
        // External images are written only in the repository pass, so the definition pass skips
        // them.
        if (!this.exportingResources) {
            return object;
        }
        resource.getLoader();
        final SymbolInfo record = this.symbolTable.getSymbolBinding((Symbol)object);
        this.writeStartElement("Image", new String[] { "id", record.getName(), "imageType", resource.getPrimaryType().toString(), "resourceType", resource.getSecondaryType().toString(), "resourceLocation", resource.getName() });
        this.exportDescription(record);
        this.writeEndElement();
        return object;
    }

    @Override
    public Object visit(final LosslessImage resource, final Object object) throws IOException {
        RvmlWriter.log.info("visit: LosslessImageResource");
        if (!this.exportingResources) {
            return object;
        }
        String permittedColors = null;
        // Bitmap formats 3, 4 and 5 map to the colour depth. Any other value leaves the format
        // null.
        if (resource.getBitmapFormat() == 3) {
            permittedColors = "8-Bit";
        }
        else if (resource.getBitmapFormat() == 4) {
            permittedColors = "16-Bit";
        }
        else if (resource.getBitmapFormat() == 5) {
            permittedColors = "32-Bit";
        }
        // The image is loaded before its dimensions are read. Each dimension attribute is passed
        // only when positive.
        resource.loadImage();
        final SymbolInfo record = this.symbolTable.getSymbolBinding((Symbol)object);
        this.writeStartElement("Image", new String[] { "id", record.getName(), "imageType", resource.getPrimaryType().toString(), "format", permittedColors, "width", (resource.getHeight() > 0) ? Integer.toString(resource.getHeight()) : null, "height", (resource.getWidth() > 0) ? Integer.toString(resource.getWidth()) : null, "resourceType", resource.getSecondaryType().toString(), "resourceLocation", resource.getName() });
        this.exportDescription(record);
        this.writeEndElement();
        return object;
    }

    @Override
    public Object visit(final VideoResource resource, final Object object) throws IOException {
        RvmlWriter.log.info("visit: VideoResource");
        // Written only during the repository pass, with frame count and size always present.
        if (!this.exportingResources) {
            return object;
        }
        resource.getResolver();
        final SymbolInfo record = this.symbolTable.getSymbolBinding((Symbol)object);
        this.writeStartElement("Video", new String[] { "id", record.getName(), "resourceType", resource.getMediaKind().toString(), "resourceLocation", resource.getName(), "numFrames", Integer.toString(resource.getNumFrames()), "width", Integer.toString(resource.getWidth()), "height", Integer.toString(resource.getHeight()) });
        this.exportDescription(record);
        this.writeEndElement();
        return object;
    }

    @Override
    public Object visit(final VideoStream video, final Object object) throws IOException {
        RvmlWriter.log.info("visit: VideoContents");
        // The inverse check: embedded video is written only outside the repository pass, so it
        // appears under Definitions and never inside a Repository.
        if (this.exportingResources) {
            return object;
        }
        final SymbolInfo record = this.symbolTable.getSymbolBinding((Symbol)object);
        this.writeStartElement("Video", new String[] { "id", record.getName(), "numFrames", Integer.toString(video.getNumFrames()), "width", Integer.toString(video.getWidth()), "height", Integer.toString(video.getHeight()) });
        this.exportDescription(record);
        this.writeEndElement();
        return object;
    }

    @Override
    public Object visit(final MorphShape morph, final Object object) throws IOException {
        RvmlWriter.log.info("visit: MorphShape");
        this.exportMorphShape(morph, (Symbol)object);
        return object;
    }

    @Override
    public Object visit(final SpriteDefinition sprite, final Object object) throws Exception {
        RvmlWriter.log.info("visit: Sprite");
        final SymbolInfo record = this.symbolTable.getSymbolBinding((Symbol)object);
        this.writeStartElement("MovieClip", new String[] { "id", record.getName() });
        this.exportDescription(record);
        // The nested timeline restarts frame numbering at 1 and raises timelineDepth while its
        // frames are written.
        this.exportTimeline(sprite.getTimeline());
        this.writeEndElement();
        return object;
    }

    @Override
    public Object visit(final ShapeDefinition shape, final Object object) throws IOException {
        RvmlWriter.log.info("visit: Shape");
        this.exportShape(shape, (Symbol)object);
        return object;
    }

    @Override
    public Object visit(final TextDefinition text, final Object object) throws IOException {
        RvmlWriter.log.info("visit: Text");
        this.exportText(text, (Symbol)object);
        return object;
    }

    @Override
    public Object visit(final EmbeddedSound sound, final Object object) throws IOException {
        RvmlWriter.log.info("visit: Sound");
        String rate = null;
        // Rate codes 0 to 3 give "5.5", "11", "22" and "44", and any other code leaves rate null.
        switch (sound.getRate()) {
            case 0: {
                rate = "5.5";
                break;
            }
            case 1: {
                rate = "11";
                break;
            }
            case 2: {
                rate = "22";
                break;
            }
            case 3: {
                rate = "44";
                break;
            }
        }
        final SymbolInfo record = this.symbolTable.getSymbolBinding((Symbol)object);
        // bits is 16 when isSixteenBit is true, and stereo follows isStereo.
        this.writeStartElement("Sound", new String[] { "id", record.getName(), "format", sound.getFormat().getName(), "rate", rate, "bits", sound.isSixteenBit() ? "16" : "8", "stereo", sound.isStereo() ? "yes" : "no", "sampleCount", Integer.toString(sound.getSampleCount()), "resourceType", "embedded", "resource", "none" });
        this.exportDescription(record);
        // Sound bytes are dumped under the same includeImageData flag as images.
        if (this.includeImageData) {
            this.writeStartElement("SoundData", null);
            this.startCdata();
            this.writeText(HexDump.dumpToString(sound.getData(), 0L, ""));
            this.endCdata();
            this.writeEndElement();
        }
        this.writeEndElement();
        return object;
    }

    @Override
    public Object visit(final SoundResource sound, final Object object) throws IOException {
        RvmlWriter.log.info("visit: Sound");
        // External sounds are written only in the repository pass. sourceStartTime is passed only
        // when positive, and duration is omitted at -1.0.
        if (!this.exportingResources) {
            return object;
        }
        sound.getOpener();
        final SymbolInfo record = this.symbolTable.getSymbolBinding((Symbol)object);
        this.writeStartElement("Sound", new String[] { "id", record.getName(), "format", sound.getFormat().getName(), "resourceType", sound.getMediaKind().toString(), "resourceLocation", sound.getLocation(), "sourceStartTime", (sound.getStartOffset() > 0.0) ? Double.toString(sound.getStartOffset()) : null, "duration", (sound.getEndOffset() != -1.0) ? Double.toString(sound.getEndOffset()) : null });
        this.exportDescription(record);
        this.writeEndElement();
        return object;
    }

    @Override
    public Object visit(final GlyphCollector font, final Object object) throws IOException {
        RvmlWriter.log.info("visit: Font");
        this.exportFont(font, (Symbol)object);
        return object;
    }

    @Override
    public Object visit(final ColorFill fillStyle, final Object object) throws IOException {
        RvmlWriter.log.info("visit: Shape.ColorFill");
        final RgbColor color = fillStyle.getColor();
        // The index argument comes from the style numbering in the export methods; a null argument
        // passes null for index.
        this.writeEmptyElement("ColorFill", new String[] { "index", (object != null) ? object.toString() : null, "color", this.colorName(color), "opacity", this.alphaValue(color) });
        return object;
    }

    @Override
    public Object visit(final ImageFill fillStyle, final Object object) throws Exception {
        RvmlWriter.log.info("visit: Shape.ImageFill");
        // imageName is null when the fill has no bitmap. The transform is written only when it is
        // not the identity.
        final String imageName = (fillStyle.getBitmap() != null) ? this.symbolTable.getSymbolName(fillStyle.getBitmap()) : null;
        this.writeStartElement("ImageFill", new String[] { "index", (object != null) ? object.toString() : null, "imageName", imageName, "clipped", fillStyle.isClipped() ? "Yes" : "No" });
        final TransformMatrix matrix = fillStyle.getMatrix();
        if (!TransformMatrix.isIdentity(matrix)) {
            this.exportMatrix(matrix);
        }
        this.writeEndElement();
        return object;
    }

    @Override
    public Object visit(final GradientFill fillStyle, final Object object) throws Exception {
        RvmlWriter.log.info("visit: Shape.GradientFill");
        // isRadial selects a radial gradient; otherwise the gradient is linear.
        if (fillStyle.isRadial()) {
            this.exportRadialGradient(fillStyle, object);
        }
        else {
            this.exportLinearGradient(fillStyle, object);
        }
        return object;
    }

    public void exportLinearGradient(final GradientFill fillStyle, final Object object) throws IOException {
        // The gradient starts from a square running from -16384 to 16384 in each axis. With the
        // identity matrix the output is x = y = -819.2 and length = 1638.4. With scale 0.5 and
        // translateX 2000, x becomes (-8192 + 2000) / 20 = -309.6 and length becomes 819.2.
        double xpos = -16384.0;
        double ypos = -16384.0;
        double rotation = 0.0;
        double length = 1.0;
        final TransformMatrix matrix = fillStyle.getTransform();
        if (!TransformMatrix.isIdentity(matrix)) {
            length = matrix.getRotScaleX();
            if (length != 1.0) {
                xpos *= length;
            }
            final double temp = ypos * matrix.getRotScaleX();
            xpos += matrix.getTranslateX();
            ypos = temp + matrix.getTranslateY();
            rotation = matrix.getRotationX();
        }
        this.writeStartElement("LinearGradient", new String[] { "index", (object != null) ? object.toString() : null, "x", this.formatDecimal(xpos / 20.0, 2), "y", this.formatDecimal(ypos / 20.0, 2), "length", this.formatDecimal(length * 32768.0 / 20.0, 2), "rotate", this.formatDecimal(rotation, 2) });
        this.exportGradientStops(fillStyle);
        this.writeEndElement();
    }

    protected void exportGradientStops(final GradientFill fillStyle) throws IOException {
        // Colours and ratios are read by the same position, so the ratio array must be at least as
        // long as the colour array.
        final RgbColor[] colors = fillStyle.getColors();
        final int[] ratios = fillStyle.getRatios();
        for (int i = 0; i < colors.length; ++i) {
            // Ratios run from 0 to 255 and become percentages to one place, so 128 gives 50.2 and
            // 255 gives 100.0.
            this.writeEmptyElement("Stop", new String[] { "offset", this.formatDecimal(ratios[i] * 100.0 / 255.0, 1), "color", this.colorName(colors[i]), "opacity", this.alphaValue(colors[i]) });
        }
    }

    public void exportRadialGradient(final GradientFill fillStyle, final Object object) throws IOException {
        // The centre defaults to the origin and both radii to 16384, so an identity transform
        // gives rx = ry = 819.2 after division by 20. A scale of 2 on one axis doubles that radius
        // to 1638.4.
        double xpos = 0.0;
        double ypos = 0.0;
        double rotation = 0.0;
        double xlength = 16384.0;
        double ylength = 16384.0;
        final TransformMatrix matrix = fillStyle.getTransform();
        if (!TransformMatrix.isIdentity(matrix)) {
            xpos = matrix.getTranslateX();
            ypos = matrix.getTranslateY();
            xlength *= matrix.getRotScaleX();
            ylength *= matrix.getRotScaleY();
            rotation = matrix.getRotationX();
        }
        this.writeStartElement("RadialGradient", new String[] { "index", (object != null) ? object.toString() : null, "cx", this.formatDecimal(xpos / 20.0, 2), "cy", this.formatDecimal(ypos / 20.0, 2), "rx", this.formatDecimal(xlength / 20.0, 2), "ry", this.formatDecimal(ylength / 20.0, 2), "rotate", this.formatDecimal(rotation, 2) });
        this.exportGradientStops(fillStyle);
        this.writeEndElement();
    }

    @Override
    public Object visit(final StrokeStyle lineStyle, final Object object) throws Exception {
        RvmlWriter.log.info("visit: Shape.LineStyle");
        final RgbColor color = lineStyle.getColor();
        final double width = lineStyle.getWidth();
        // width is written as stored, without division by 20 or rounding.
        this.writeEmptyElement("LineStyle", new String[] { "index", (object != null) ? object.toString() : null, "width", Double.toString(width), "color", this.colorName(color), "opacity", this.alphaValue(color) });
        return object;
    }

    @Override
    public Object visit(final StyleChange node, final Object object) throws Exception {
        RvmlWriter.log.info("visit: Shape.SetStyles");
        // The line index comes from getLineStyle, mainFill from getFillStyle0 and rightFill from
        // getFillStyle1. Each is written only when its has-flag is set.
        this.writeEmptyElement("SetStyle", new String[] { "line", node.hasLineStyle() ? Integer.toString(node.getLineStyle()) : null, "mainFill", node.hasFillStyle0() ? Integer.toString(node.getFillStyle0()) : null, "rightFill", node.hasFillStyle1() ? Integer.toString(node.getFillStyle1()) : null });
        return object;
    }

    @Override
    public Object visit(final MoveTo shapeMove, final Object object) throws Exception {
        RvmlWriter.log.info("visit: Shape.Move");
        // Move, Line, Curve and cubic coordinates are written as stored with Double.toString, with
        // no conversion by 20 of the kind the matrix and gradient helpers apply.
        this.writeEmptyElement("Move", new String[] { "x", Double.toString(shapeMove.getX()), "y", Double.toString(shapeMove.getY()) });
        return object;
    }

    @Override
    public Object visit(final LineEdge shapeLine, final Object object) throws Exception {
        RvmlWriter.log.info("visit: Shape.Line");
        this.writeEmptyElement("Line", new String[] { "x", Double.toString(shapeLine.getX()), "y", Double.toString(shapeLine.getY()) });
        return object;
    }

    @Override
    public Object visit(final CurveEdge shapeCurve, final Object object) throws Exception {
        RvmlWriter.log.info("visit: Curve");
        // cx and cy are the single control point and follow the anchor point in the attribute
        // list.
        this.writeEmptyElement("Curve", new String[] { "x", Double.toString(shapeCurve.getX()), "y", Double.toString(shapeCurve.getY()), "cx", Double.toString(shapeCurve.getControlX()), "cy", Double.toString(shapeCurve.getControlY()) });
        return object;
    }

    @Override
    public Object visit(final CubicCurveEdge shapeCurve, final Object object) throws Exception {
        RvmlWriter.log.info("visit: CubicCurve");
        final TwipPoint anchor = shapeCurve.getAnchor();
        final TwipPoint control1 = shapeCurve.getControl1();
        final TwipPoint control2 = shapeCurve.getControl2();
        // Attributes list the anchor first, then the first and second control points.
        this.writeEmptyElement("CubicCurve", new String[] { "x", Double.toString(anchor.getX()), "y", Double.toString(anchor.getY()), "cx1", Double.toString(control1.getX()), "cy1", Double.toString(control1.getY()), "cx2", Double.toString(control2.getX()), "cy2", Double.toString(control2.getY()) });
        return object;
    }

    @Override
    public Object visit(final ArcEdge arc, final Object object) throws Exception {
        RvmlWriter.log.info("visit: Arc");
        final TwipPoint end = arc.getEndPoint();
        final TwipPoint center = arc.getCenter();
        final double radiusX = arc.getRadiusX();
        final double radiusY = arc.getRadiusY();
        // Radians are converted to degrees, so π/2 gives 90.0. A sweep angle of exactly 0 is
        // written as 360.
        double sweepAngle = arc.getAngle() / Math.PI * 180.0;
        // The x rotation goes through the same radians-to-degrees conversion as the sweep angle.
        final double rotation = arc.getXRotation() / Math.PI * 180.0;
        if (sweepAngle == 0.0) {
            sweepAngle = 360.0;
        }
        this.writeEmptyElement("EArc", new String[] { "x", Double.toString(end.getX()), "y", Double.toString(end.getY()), "cx", Double.toString(center.getX()), "cy", Double.toString(center.getY()), "rx", Double.toString(radiusX), "ry", Double.toString(radiusY), "angle", Double.toString(sweepAngle), "xRotation", Double.toString(rotation) });
        return object;
    }

    @Override
    public Object visit(final AlterCommand command, final Object object) throws Exception {
        RvmlWriter.log.info("vist: AlterCommand");
        this.exportAlter(command);
        return object;
    }

    @Override
    public Object visit(final PlaceCommand command, final Object object) throws Exception {
        RvmlWriter.log.info("visit: PlaceCommand");
        this.exportPlace(command, false);
        return object;
    }

    @Override
    public Object visit(final RemoveCommand command, final Object object) throws Exception {
        RvmlWriter.log.info("visit: RemoveCommand");
        this.exportRemove(command);
        return object;
    }

    @Override
    public Object visit(final ReplaceCommand command, final Object object) throws Exception {
        RvmlWriter.log.info("visit: ReplaceCommand");
        // Replace reuses the Place writer with the flag set, which changes the element name and
        // forces the matrix to be written.
        this.exportPlace(command, true);
        return object;
    }

    @Override
    public Object visit(final PlaySoundCommand command, final Object object) throws Exception {
        RvmlWriter.log.info("vist: SoundCommand");
        this.exportPlaySound(command);
        return object;
    }

    @Override
    public Object visit(final DepthCommand command, final Object object) throws Exception {
        RvmlWriter.log.info("visit: DepthCommand");
        // Unlike Place and Alter, ratio is always written here, negative values included.
        this.writeEmptyElement("DepthCommand", new String[] { "name", this.symbolTable.getSymbolName(command.getSymbol()), "depth", Integer.toString(command.getDepth()), "ratio", Integer.toString(command.getRatio()) });
        return object;
    }

    /**
     * Uses the name from the shared colour-name table when one is known, and falls back to the
     * colour's RGB string otherwise. A null colour gives null.
     */
    protected String colorName(final RgbColor color) {
        if (color == null) {
            return null;
        }
        final ColorNames names = ColorNames.getInstance();
        String name = names.nameOf(color);
        if (name == null) {
            name = color.toRgbString();
        }
        return name;
    }

    /**
     * Fully opaque colours (alpha 255) and null give null. Other values become a fraction to four
     * places, so alpha 128 gives 128 / 255 = 0.50196, written "0.502".
     */
    protected String alphaValue(final RgbColor color) {
        if (color != null && color.getAlpha() != 255) {
            return this.formatDecimal(color.getAlpha() / 255.0, 4);
        }
        return null;
    }

    /**
     * The array must hold at least four values; only the first four are used, unrounded, for
     * example "bounds(0.0, 0.0, 10.0, 20.0)".
     */
    protected String formatBounds(final double[] bounds) {
        return this.formatCall("bounds", new String[] { Double.toString(bounds[0]), Double.toString(bounds[1]), Double.toString(bounds[2]), Double.toString(bounds[3]) });
    }

    // Rounds the value to the given number of decimal places.
    protected String formatDecimal(final double value, final int precision) {
        // Example: 3.14159 at precision 2 scales to 314.159, rounds to 314 and divides back to
        // 3.14. Double.toString keeps a trailing ".0" on whole values, so 2 gives "2.0".
        final int multiplier = RvmlWriter.powersOfTen[precision];
        final double scaledValue = value * multiplier;
        final long integerValue = Math.round(scaledValue);
        final double usableValue = (double) integerValue / multiplier;
        return Double.toString(usableValue);
    }

    /**
     * Joins the arguments with ", " inside parentheses after the name. The array must be
     * non-empty, because the last element is read through length - 1.
     */
    protected String formatCall(final String functionName, final String[] argumentList) {
        final StringBuffer call = new StringBuffer(functionName).append("(");
        for (int i = 0; i < argumentList.length - 1; ++i) {
            call.append(argumentList[i]).append(", ");
        }
        call.append(argumentList[argumentList.length - 1]).append(")");
        return new String(call);
    }

    /**
     * An empty list gives just the name followed by "()", so an empty name gives "()". Otherwise
     * ["bold", "italic"] with an empty name gives "(bold, italic)".
     */
    protected String formatList(final String functionName, final ArrayList argumentList) {
        if (argumentList.size() == 0) {
            return new String(String.valueOf(functionName) + "()");
        }
        final StringBuffer call = new StringBuffer(functionName).append("(");
        for (int i = 0; i < argumentList.size() - 1; ++i) {
            call.append(argumentList.get(i)).append(", ");
        }
        call.append(argumentList.get(argumentList.size() - 1)).append(")");
        return new String(call);
    }

    static {
        // Resolves this class by name once and caches it in ownerClass. A failed lookup is
        // rethrown as NoClassDefFoundError, which stops the class from loading.
        Class temp = RvmlWriter.ownerClass;
        if (temp == null) {
            try {
                temp = (RvmlWriter.ownerClass = Class.forName("com.talvara.RvmlWriter"));
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        RvmlWriter.log = LogFactory2.getLog(temp.getName());
        RvmlWriter.infoEnabled = RvmlWriter.log.isInfoEnabled();
        RvmlWriter.debugEnabled = RvmlWriter.log.isDebugEnabled();
        // The delimiter is the configured line separator, so serialized actions sit on their own
        // lines between the CDATA markers.
        cdataDelimiter = Configuration.lineSeparator;
        RvmlWriter.powersOfTen = new int[] { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };
    }
}
