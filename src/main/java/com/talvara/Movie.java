package com.talvara;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The movie document: header values, symbol table, main timeline, text segment index, exports,
 * imports and init-clip actions. It writes itself to SWF through a MovieOutput.
 */
public class Movie implements Serializable {

    protected static Logger2 log = LogFactory2.getLog(Movie.class);

    protected int width;
    protected int height;
    protected int frameRate;
    protected int version;
    protected boolean compressed;
    protected RgbColor backgroundColor;
    protected String title;
    protected String description;
    protected byte[] protection;

    protected MovieSymbolTable symbolTable = new MovieSymbolTable();
    protected Timeline timeline = new FrameTimeline();
    protected TextSegmentIndex segmentIndex = new TextSegmentIndex();
    protected List initClipActions = new ArrayList();
    protected SymbolExport[] exportSymbols = new SymbolExport[0];
    protected List imports = new ArrayList();

    public Movie() {
    }

    /** Width and height are in pixels. */
    public Movie(int width, int height, int frameRate, int version, RgbColor backgroundColor) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.version = version;
        this.backgroundColor = backgroundColor;
    }

    public int getVersion() { return version; }

    public void setVersion(int version) { this.version = version; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public int getFrameRate() { return frameRate; }

    public void setFrameRate(int frameRate) { this.frameRate = frameRate; }

    public boolean isCompressed() { return compressed; }

    public void setCompressed(boolean compressed) { this.compressed = compressed; }

    /** May be null: then no background colour is written. */
    public RgbColor getBackgroundColor() { return backgroundColor; }

    public void setBackgroundColor(RgbColor backgroundColor) { this.backgroundColor = backgroundColor; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    /** The body of the Protect tag (empty, or the password hash); null when not protected. */
    public byte[] getProtection() { return protection; }

    public void setProtection(byte[] protection) { this.protection = protection; }

    public MovieSymbolTable getSymbolTable() { return symbolTable; }

    /** The main timeline. */
    public Timeline getTimeline() { return timeline; }

    public TextSegmentIndex getSegmentIndex() { return segmentIndex; }

    /** The live list of InitClipAction; never null. */
    public List getInitClipActions() { return initClipActions; }

    /** Never null. */
    public SymbolExport[] getExportSymbols() { return exportSymbols; }

    public void setExportSymbols(SymbolExport[] exportSymbols) {
        this.exportSymbols = exportSymbols == null ? new SymbolExport[0] : exportSymbols;
    }

    /** The live list of imported Symbols (state ImportedSymbol); never null. */
    public List getImports() { return imports; }

    /**
     * Writes the whole movie: header, background, protection, imports, exports, init clips, the
     * frames with their definitions, commands, actions and sound-stream blocks, pending fonts, the
     * metadata with the symbol names (unless kinesis.swf.outputSymbolNames is false) and the end
     * tag. Each definition is written by the first command that refers to it.
     */
    public void write(MovieOutput e) throws IOException {
        e.setMovie(this);
        e.setActionCodec(CodecPool.get(version));
        e.getTagWriter().onFrame(version, -1, width * 20, height * 20, frameRate,
                timeline.size(), compressed);
        if (backgroundColor != null) {
            e.getTagWriter().tagSetBackgroundColor(backgroundColor);
        }
        if (protection != null) {
            e.getTagWriter().tagProtect(protection);
        }
        for (Iterator it = imports.iterator(); it.hasNext(); ) {
            ((Symbol) it.next()).evaluate(e);
        }
        if (exportSymbols.length > 0) {
            String[] names = new String[exportSymbols.length];
            int[] ids = new int[exportSymbols.length];
            for (int i = 0; i < exportSymbols.length; i++) {
                names[i] = exportSymbols[i].getName();
                ids[i] = exportSymbols[i].getType().evaluate(e);
            }
            e.getTagWriter().tagExportAssets(names, ids);
        }
        for (Iterator it = initClipActions.iterator(); it.hasNext(); ) {
            InitClipAction action = (InitClipAction) it.next();
            int id = action.getTarget().evaluate(e);
            try {
                e.getActionCodec().emit(e, id, action.getActions());
            } catch (WrappedException x) {
                log.error("InitClipActions Problem:", x.getCause());
            }
        }
        writeFrames(e);
        e.flush();
        if (Configuration.getInstance().isOutputSymbolNames()) {
            e.finish();
        }
        e.getTimelineWriter().tagEnd();
    }

    /**
     * Writes the frames of the main timeline in order. A run of empty frames is one show-frame
     * each; every stream block goes before the frame its value names.
     */
    protected void writeFrames(MovieOutput e) throws IOException {
        Iterator blocks = timeline.iteratorFrom(frameRate);
        SoundStreamElement block = blocks.hasNext() ? (SoundStreamElement) blocks.next() : null;
        int frame = 1;
        for (Iterator it = timeline.iterator(); it.hasNext(); ) {
            FrameBlock slot = (FrameBlock) it.next();
            int count = slot.getCount() > 0 ? slot.getCount() : 1;
            for (int i = 0; i < count; i++) {
                while (block != null && block.getValue() <= frame) {
                    block.accept(e.getTimelineWriter());
                    block = blocks.hasNext() ? (SoundStreamElement) blocks.next() : null;
                }
                if (slot.getCount() > 0) {
                    e.getTimelineWriter().tagShowFrame();
                } else {
                    slot.getPayload().writeActions(e);
                }
                frame++;
            }
        }
    }
}
