package com.talvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.freehep.graphicsio.swf.SWFHeader;
import org.freehep.graphicsio.swf.SWFInputStream;
import org.freehep.util.io.Tag;
import org.junit.Test;

/**
 * Builds movies through the model, writes them with MovieWriter and reads them back with an
 * independent SWF reader (FreeHEP). FreeHEP reads the strings of version 6 movies in its own
 * length-prefixed form, so the movies with strings are version 5.
 */
public class MovieWriterTest {

    /** A red square of 10 by 10 pixels with a black outline. */
    private static ShapeDefinition square() {
        ShapeDefinition shape = new ShapeDefinition();
        shape.getFillStyles().add(new ColorFill(new RgbColor(255, 0, 0)));
        shape.getLineStyles().add(new StrokeStyle(1, new RgbColor(0, 0, 0)));
        shape.setFillStyle(1);
        shape.setLineStyle(1);
        shape.lineTo(10, 0);
        shape.lineTo(10, 10);
        shape.lineTo(0, 10);
        shape.lineTo(0, 0);
        return shape;
    }

    /**
     * Frame 1: a sprite that places the square, a button showing the square that plays on
     * release, stop() and the label "start"; frame 2: the square itself. The sprite is exported
     * and has init actions (play()), and a symbol is imported from lib.swf. Version 6 leaves out
     * the strings (the instance name, the label, the export, the import) and the init actions
     * (FreeHEP reads DoInitAction without its sprite id).
     */
    private static Movie buildMovie(int version) throws Exception {
        Movie movie = new Movie(200, 100, 12, version, new RgbColor(0, 0, 255));
        MovieSymbolTable table = movie.getSymbolTable();
        Symbol square = table.defineSymbol(square());

        SpriteDefinition sprite = new SpriteDefinition();
        sprite.getTimeline().getCurrentFrame().add(new PlaceCommand(square, 1, new TransformMatrix(), null));
        sprite.getTimeline().endFrame();
        sprite.getTimeline().compact();
        Symbol clip = table.defineSymbol(sprite);

        List layers = new ArrayList();
        // with a colour transform: a second-version button
        layers.add(new ButtonRecord(square, ButtonRecord.UP | ButtonRecord.OVER | ButtonRecord.DOWN
                | ButtonRecord.HIT, 1, new TransformMatrix(), new AlphaColorTransform()));
        Symbol button = table.defineSymbol(new ButtonDefinition(layers,
                actions(version, "on (release) { play(); }", ActionScope.buttonActions), false, null));

        if (version < 6) {
            movie.getInitClipActions().add(new InitClipAction(clip,
                    actions(version, "play();", ActionScope.frameActions)));
            movie.setExportSymbols(new SymbolExport[] { new SymbolExport(clip, "clipExport") });
            movie.getImports().add(table.defineSymbol(new ImportedSymbol("remote", "lib.swf")));
        }

        Timeline timeline = movie.getTimeline();
        Frame frame = timeline.getCurrentFrame();
        frame.add(new PlaceCommand(clip, 1, new TransformMatrix(100, 200), null, -1,
                version < 6 ? "clip" : null, 0, null));
        frame.add(new PlaceCommand(button, 2, new TransformMatrix(), null));
        frame.addActions(actions(version, "stop();", ActionScope.frameActions));
        if (version < 6) {
            frame.addLabel("start", 0);
        }
        timeline.endFrame();
        timeline.getCurrentFrame().add(new PlaceCommand(square, 3, new TransformMatrix(), null));
        timeline.endFrame();
        timeline.compact();
        return movie;
    }

    private static List actions(int version, String code, ActionScope scope) throws Exception {
        return CodecPool.get(version).parse(code, "test", scope);
    }

    private static byte[] write(Movie movie) throws IOException {
        MovieWriter writer = new MovieWriter();
        writer.setMovie(movie);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(out);
        return out.toByteArray();
    }

    private static SWFInputStream reader(byte[] swf) throws IOException {
        return new SWFInputStream(new ByteArrayInputStream(swf));
    }

    /** The tags up to and including End, as "code: text" of the reader. */
    private static List readTags(SWFInputStream in) throws IOException {
        List tags = new ArrayList();
        Tag tag;
        while ((tag = in.readTag()) != null) {
            tags.add(tag.getTag() + ": " + tag.toString());
            if (tag.getTag() == 0) break;
        }
        return tags;
    }

    private static void assertTag(String tag, int code, String[] fields) {
        assertTrue(tag, tag.startsWith(code + ": "));
        for (int i = 0; i < fields.length; i++) {
            assertTrue(tag + " lacks " + fields[i], tag.indexOf(fields[i]) >= 0);
        }
    }

    @Test
    public void writesHeaderAndEveryTagOfTheMovie() throws Exception {
        byte[] swf = write(buildMovie(5));
        SWFInputStream in = reader(swf);
        SWFHeader header = in.readHeader();
        assertEquals(5, header.getVersion());
        assertEquals(swf.length, header.getLength());
        assertFalse(header.isCompressed());
        assertEquals(200, header.getSize().width);
        assertEquals(100, header.getSize().height);
        assertEquals(12.0f, header.getRate(), 0.0f);
        assertEquals(2, header.getCount());

        List tags = readTags(in);
        assertEquals(tags.toString(), 16, tags.size());
        assertTag((String) tags.get(0), 9, new String[] { "r=0,g=0,b=255" });
        assertTag((String) tags.get(1), 57, new String[0]);
        // the export defines the sprite, and the sprite the square, before it is written
        assertTag((String) tags.get(2), 2, new String[] { "character:  1", "Solid: java.awt.Color[r=255,g=0,b=0]",
                "LineStyle 20", "fillStyle0=1; lineStyle=1;", "rlineto(200, 0)", "rlineto(0, 200)",
                "rlineto(-200, 0)", "rlineto(0, -200)" });
        assertTag((String) tags.get(3), 39, new String[] { "character:  2", "frameCount: 1", "tags:       3" });
        assertTag((String) tags.get(4), 56, new String[0]);
        // the init actions: sprite id, Play, End (FreeHEP leaves tag 59 unread in version 5)
        assertTag((String) tags.get(5), 59, new String[] { "length: 4" });
        // the frame's actions come first, then its commands; each command defines its symbol
        assertTag((String) tags.get(6), 12, new String[] { "Stop" });
        assertTag((String) tags.get(7), 26, new String[] { "depth: 1", "character: 2", "name: clip",
                "[1.0, 0.0, 5.0], [0.0, 1.0, 10.0]" });
        assertTag((String) tags.get(8), 34, new String[] { "character: 3", "menu:     false",
                "ButtonRecord char:1 depth:1", "ButtonCondAction 8", "Play" });
        assertTag((String) tags.get(9), 26, new String[] { "depth: 2", "character: 3" });
        assertTag((String) tags.get(10), 43, new String[] { "frame label: start" });
        assertTag((String) tags.get(11), 1, new String[0]);
        // the square, already defined, is placed without a second definition
        assertTag((String) tags.get(12), 26, new String[] { "depth: 3", "character: 1" });
        assertTag((String) tags.get(13), 1, new String[0]);
        assertTag((String) tags.get(14), SwfStreamWriter.METADATA_TAG, new String[0]);
        assertTag((String) tags.get(15), 0, new String[0]);
    }

    @Test
    public void compressedMovieReadsBackTheSame() throws Exception {
        Movie movie = buildMovie(6);
        byte[] plain = write(movie);
        movie.setCompressed(true);
        byte[] compressed = write(movie);
        assertTrue(compressed.length < plain.length);

        SWFInputStream plainIn = reader(plain);
        assertFalse(plainIn.readHeader().isCompressed());
        SWFInputStream in = reader(compressed);
        SWFHeader header = in.readHeader();
        assertTrue(header.isCompressed());
        assertEquals(6, header.getVersion());
        // the length field counts the uncompressed movie
        assertEquals(plain.length, header.getLength());
        assertEquals(2, header.getCount());
        List tags = readTags(in);
        assertEquals(readTags(plainIn), tags);
        assertTag((String) tags.get(2), 2, new String[] { "character:  1" });
        assertTag((String) tags.get(3), 39, new String[] { "character:  2" });
        assertTag((String) tags.get(5), 34, new String[] { "ButtonCondAction 8", "Play" });

        // through a SwfWriter, as the media repository writes its movies: the body is buffered
        // until the end tag, then written after the whole header
        ByteArrayOutputStream buffered = new ByteArrayOutputStream();
        SwfStreamWriter tagWriter = new SwfStreamWriter(new SwfWriter(buffered));
        MovieWriter writer = new MovieWriter();
        writer.setTimelineWriter(tagWriter);
        writer.setTagWriter(tagWriter);
        movie.write(writer);
        in = reader(buffered.toByteArray());
        header = in.readHeader();
        assertTrue(header.isCompressed());
        assertEquals(plain.length, header.getLength());
        assertEquals(2, header.getCount());
        assertEquals(tags, readTags(in));
    }

    /**
     * A curve, a style change with new styles (shape level 2) and a run of empty frames, each
     * written as a show-frame.
     */
    @Test
    public void writesCurvesNewStylesAndEmptyFrames() throws Exception {
        Movie movie = new Movie(200, 100, 12, 5, null);
        ShapeDefinition shape = new ShapeDefinition();
        shape.setLevel(2);
        shape.getFillStyles().add(new ColorFill(new RgbColor(255, 0, 0)));
        shape.setFillStyle(1);
        shape.moveTo(1, 1);
        shape.getEdges().add(new CurveEdge(5, 5, 3, 0));
        shape.getEdges().add(new ColorFill(new RgbColor(0, 255, 0)));
        shape.setFillStyle(1);
        shape.lineTo(0, 5);
        Symbol symbol = movie.getSymbolTable().defineSymbol(shape);
        Timeline timeline = movie.getTimeline();
        timeline.getCurrentFrame().add(new PlaceCommand(symbol, 1, new TransformMatrix(), null));
        timeline.endFrame();
        timeline.endFrame();
        timeline.endFrame();
        timeline.compact();

        SWFInputStream in = reader(write(movie));
        assertEquals(3, in.readHeader().getCount());
        List tags = readTags(in);
        // no background colour: the movie has none
        assertTag((String) tags.get(0), 22, new String[] { "moveto(20, 20); fillStyle0=1;",
                "rcurveto(40, -20, 40, 100)", "More Styles", "r=0,g=255,b=0", "rlineto(-100, 0)" });
        assertTag((String) tags.get(1), 26, new String[] { "depth: 1", "character: 1" });
        assertTag((String) tags.get(2), 1, new String[0]);
        assertTag((String) tags.get(3), 1, new String[0]);
        assertTag((String) tags.get(4), 1, new String[0]);
        assertEquals(7, tags.size());
    }

    /** The sound-stream head comes before frame 1, and each block in the frame it names. */
    @Test
    public void streamedSoundBlocksGoIntoTheirFrames() throws Exception {
        Movie movie = new Movie(200, 100, 12, 5, null);
        SequenceCursor stream = new SequenceCursor();
        stream.setOwner(new SoundStreamHeader(1,
                new SoundStreamFormat(1, 2, true, false, AudioCodec.RAW, 2, true, false, 100)));
        stream.addItem(new StreamBlock(1, new byte[] { 1, 2 }));
        stream.addItem(new StreamBlock(2, new byte[] { 3, 4 }));
        stream.addItem(new StreamBlock(3, new byte[] { 5, 6 }));
        Timeline timeline = movie.getTimeline();
        timeline.add(stream);
        timeline.getCurrentFrame().add(new PlaceCommand(movie.getSymbolTable().defineSymbol(square()), 1,
                new TransformMatrix(), null));
        timeline.endFrame();
        timeline.endFrame();
        timeline.endFrame();
        timeline.compact();

        SWFInputStream in = reader(write(movie));
        assertEquals(3, in.readHeader().getCount());
        List tags = readTags(in);
        int[] codes = { 18, 19, 2, 26, 1, 19, 1, 19, 1, SwfStreamWriter.METADATA_TAG, 0 };
        assertEquals(tags.toString(), codes.length, tags.size());
        for (int i = 0; i < codes.length; i++) {
            assertTag((String) tags.get(i), codes[i], new String[0]);
        }
    }

    /**
     * An id looked up before its definition keeps its symbol when later symbols get ids, a
     * definition given twice is one symbol, and the table, with a generated name, serializes.
     */
    @Test
    public void symbolTableKeepsLookedUpIdsAndRepeatedDefinitions() throws Exception {
        MovieSymbolTable table = new Movie(200, 100, 12, 5, null).getSymbolTable();
        Symbol forward = table.getSymbolById(1);
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(table);
        ShapeDefinition shape = square();
        Symbol square = table.defineSymbol(shape);
        assertEquals(2, table.getSymbolId(square));
        assertSame(forward, table.getSymbolById(1));
        assertSame(square, table.defineSymbol(shape));
    }

    /** A sprite that places itself is written once and the writing ends. */
    @Test
    public void selfPlacingSpriteIsWrittenOnce() throws Exception {
        Movie movie = new Movie(200, 100, 12, 5, null);
        SpriteDefinition sprite = new SpriteDefinition();
        Symbol clip = movie.getSymbolTable().defineSymbol(sprite);
        sprite.getTimeline().getCurrentFrame().add(new PlaceCommand(clip, 1, new TransformMatrix(), null));
        sprite.getTimeline().endFrame();
        sprite.getTimeline().compact();
        movie.getTimeline().getCurrentFrame().add(new PlaceCommand(clip, 1, new TransformMatrix(), null));
        movie.getTimeline().endFrame();
        movie.getTimeline().compact();

        SWFInputStream in = reader(write(movie));
        in.readHeader();
        List tags = readTags(in);
        int sprites = 0;
        for (int i = 0; i < tags.size(); i++) {
            if (((String) tags.get(i)).startsWith("39: ")) sprites++;
        }
        assertEquals(1, sprites);
        assertTag((String) tags.get(0), 39, new String[] { "character:  1", "frameCount: 1" });
        assertTag((String) tags.get(1), 26, new String[] { "depth: 1", "character: 1" });
    }

    /**
     * Decoding a written movie with the program's SWF decoder and encoding the calls again gives
     * the same bytes: morph shapes, new styles (shape level 2), clip actions with a colour transform, branches,
     * buttons, init actions, exports and the metadata.
     */
    @Test
    public void decodedMovieEncodesToTheSameBytes() throws Exception {
        Movie movie = buildMovie(5);
        MovieSymbolTable table = movie.getSymbolTable();
        ShapeDefinition large = square();
        large.setLevel(2);
        large.getEdges().add(new ColorFill(new RgbColor(0, 255, 0)));
        large.setFillStyle(1);
        large.lineTo(20, 20);
        Symbol morph = table.defineSymbol(new MorphShape(square(), square()));
        Symbol styled = table.defineSymbol(large);
        Timeline timeline = movie.getTimeline();
        Frame frame = timeline.getCurrentFrame();
        frame.add(new PlaceCommand(morph, 4, new TransformMatrix(), null, 0, null, 0, null));
        frame.add(new PlaceCommand(styled, 5, new TransformMatrix(20, 40),
                new AlphaColorTransform(1, 0.5, 1, 1, 10, 0, 0, 0), -1, "styled", 0,
                actions(5, "onClipEvent(load) { stop(); }", ActionScope.clipActions)));
        frame.addActions(actions(5, "var a = 1; if (a) { gotoAndPlay(2); } else { stop(); }",
                ActionScope.frameActions));
        timeline.endFrame();
        timeline.compact();
        byte[] swf = write(movie);

        ByteArrayOutputStream again = new ByteArrayOutputStream();
        new TagReader(new SwfTagDecoder(new ForwardingHandler(
                new SwfStreamWriter(new SwfFileWriter(again)))), new ByteArrayInputStream(swf)).readFile();
        assertTrue(java.util.Arrays.equals(swf, again.toByteArray()));
    }

    /**
     * The tags of a movie as "code: hex body", header skipped. The metadata tag is left out: its
     * records follow the order of a hash set.
     */
    private static List rawTags(byte[] swf) {
        int rectBits = 5 + 4 * ((swf[8] & 0xff) >> 3);
        int at = 8 + (rectBits + 7) / 8 + 4;
        List tags = new ArrayList();
        while (at < swf.length) {
            int header = (swf[at] & 0xff) | (swf[at + 1] & 0xff) << 8;
            at += 2;
            int length = header & 63;
            if (length == 63) {
                length = (swf[at] & 0xff) | (swf[at + 1] & 0xff) << 8 | (swf[at + 2] & 0xff) << 16
                        | (swf[at + 3] & 0xff) << 24;
                at += 4;
            }
            StringBuffer tag = new StringBuffer().append(header >> 6).append(':');
            for (int i = 0; i < length; i++) tag.append(' ').append(Integer.toHexString(swf[at + i] & 0xff));
            at += length;
            if (header >> 6 != SwfStreamWriter.METADATA_TAG) tags.add(tag.toString());
        }
        return tags;
    }

    /**
     * A written movie read into the model by the program's reader is written again the same; a
     * button without colour transforms that acts on release stays a first-version button.
     */
    @Test
    public void movieReadBackIntoTheModelWritesTheSameTags() throws Exception {
        Movie movie = buildMovie(5);
        List layers = new ArrayList();
        layers.add(new ButtonRecord(movie.getSymbolTable().getSymbolById(1), ButtonRecord.UP, 1,
                new TransformMatrix(), null));
        Symbol button = movie.getSymbolTable().defineSymbol(new ButtonDefinition(layers,
                actions(5, "on (release) { play(); }", ActionScope.buttonActions), false, null));
        movie.getTimeline().getCurrentFrame().add(new PlaceCommand(button, 4, new TransformMatrix(), null));
        movie.getTimeline().endFrame();
        movie.getTimeline().compact();
        byte[] swf = write(movie);
        List tags = rawTags(swf);
        assertTrue(tags.toString(), ((String) tags.get(tags.size() - 4)).startsWith("7: "));

        MovieBuilder builder = new MovieBuilder();
        new TagReader(new SwfTagDecoder(builder), new ByteArrayInputStream(swf)).readFile();
        byte[] again = write(builder.getMovie());
        assertEquals(swf.length, again.length);
        assertEquals(rawTags(swf), rawTags(again));
    }

    /**
     * A font with layout (DefineFont2) and a text using it, read into the model (GlyphCollector,
     * TextDefinition), are written again with the same tags.
     */
    @Test
    public void fontAndTextReadIntoTheModelWriteTheSameTags() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SwfStreamWriter writer = new SwfStreamWriter(new SwfFileWriter(out));
        writer.onFrame(6, -1, 4000, 2000, 12, 1, false);
        OutlineWriter glyphs = writer.tagDefineFont2(1, 0x80 | 0x04, 0, "Arial", 2, 900, 200, 0,
                new int[] { 65, 66 }, new int[] { 500, 600 },
                new Rect[] { new Rect(0, -700, 500, 0), new Rect(0, -700, 600, 0) },
                new int[0], new int[0], new int[0]);
        glyphs.moveTo(0, 0);
        glyphs.lineTo(500, 0);
        glyphs.lineTo(0, -700);
        glyphs.lineTo(-500, 700);
        glyphs.endShape();
        glyphs.moveTo(0, 0);
        glyphs.lineTo(600, 0);
        glyphs.curveTo(0, -350, -600, -350);
        glyphs.endShape();
        TextRecordWriter text = writer.tagDefineText(2, new Rect(0, -240, 400, 40), new TransformMatrix());
        text.moveTo(1, 240);
        text.writeObject(new RgbColor(0, 0, 0));
        text.writeInt(0);
        text.writeByte(200);
        text.writeArrays(new int[] { 0, 1 }, new int[] { 117, 141 });
        text.finish();
        writer.tagPlaceObject2(false, 0, 1, 2, new TransformMatrix(), null, -1, null, 0);
        writer.tagShowFrame();
        writer.tagEnd();
        byte[] swf = out.toByteArray();

        MovieBuilder builder = new MovieBuilder();
        new TagReader(new SwfTagDecoder(builder), new ByteArrayInputStream(swf)).readFile();
        List tags = rawTags(write(builder.getMovie()));
        assertEquals(rawTags(swf), tags);
        assertTrue((String) tags.get(0), ((String) tags.get(0)).startsWith("48:"));
        assertTrue((String) tags.get(1), ((String) tags.get(1)).startsWith("11:"));
    }
}
