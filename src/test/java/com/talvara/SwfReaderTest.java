/*
 * Builds SWF byte arrays with FreeHEP's SWFOutputStream, or with the program's MovieWriter where
 * FreeHEP cannot write the data. Each array is read back through TagReader, SwfTagDecoder and
 * MovieBuilder. The tests then inspect the resulting Movie: symbols by id, frames of each
 * timeline, and actions rendered back to script text by the CodecPool codec for the movie's
 * version. Coordinates in the tags are in twips (1/20 px). Shape, font and text values come back
 * in pixels, while placement matrices stay in twips. Further cases cover truncated files, a
 * cut-short tag, compressed input and a bad signature.
 */
package com.talvara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.freehep.graphicsio.swf.ButtonCondAction;
import org.freehep.graphicsio.swf.DefineBitsLossless;
import org.freehep.graphicsio.swf.DefineButton2;
import org.freehep.graphicsio.swf.DefineFont2;
import org.freehep.graphicsio.swf.DefineShape;
import org.freehep.graphicsio.swf.DefineSound;
import org.freehep.graphicsio.swf.DefineSprite;
import org.freehep.graphicsio.swf.DefineText;
import org.freehep.graphicsio.swf.DoAction;
import org.freehep.graphicsio.swf.End;
import org.freehep.graphicsio.swf.ExportAssets;
import org.freehep.graphicsio.swf.FillStyle;
import org.freehep.graphicsio.swf.FillStyleArray;
import org.freehep.graphicsio.swf.FrameLabel;
import org.freehep.graphicsio.swf.LineStyle;
import org.freehep.graphicsio.swf.LineStyleArray;
import org.freehep.graphicsio.swf.PlaceObject2;
import org.freehep.graphicsio.swf.Protect;
import org.freehep.graphicsio.swf.RemoveObject2;
import org.freehep.graphicsio.swf.SWFAction;
import org.freehep.graphicsio.swf.SWFOutputStream;
import org.freehep.graphicsio.swf.SWFShape;
import org.freehep.graphicsio.swf.SWFTag;
import org.freehep.graphicsio.swf.SetBackgroundColor;
import org.freehep.graphicsio.swf.ShowFrame;
import org.freehep.graphicsio.swf.StartSound;
import org.junit.Test;

/**
 * Reads SWF files made by an independent writer (FreeHEP) through TagReader, SwfTagDecoder and
 * MovieBuilder, and checks the movie model they give.
 */
public class SwfReaderTest {

    /** A square from (5,10) px with a fill and a line, closed by a curve. */
    private static DefineShape square(int id) {
        // Twip values below become pixels by dividing by 20: the move to (100,200) gives (5,10),
        // and the 40-twip line gives width 2.
        FillStyleArray fills = new FillStyleArray();
        fills.add(new FillStyle(Color.BLUE));
        LineStyleArray lines = new LineStyleArray();
        lines.add(new LineStyle(40, Color.GREEN));
        Vector records = new Vector();
        records.add(new SWFShape.ShapeRecord(true, 100, 200, 1, 0, 1));
        records.add(new SWFShape.EdgeRecord(400, 0));
        records.add(new SWFShape.EdgeRecord(0, 400));
        // The curve's control is relative to (25,30), giving (30,35); its anchor is relative to
        // the control, giving (5,10) and closing the square.
        records.add(new SWFShape.EdgeRecord(100, 100, -500, -500));
        return new DefineShape(id, new Rectangle2D.Double(0, 0, 30, 30), fills, lines,
                new SWFShape(records));
    }

    /**
     * Each glyph is a move to the origin plus two lines, so three edges; a size of 500 puts the
     * first line's end at x 500/20 = 25.
     */
    private static SWFShape glyph(int size) {
        Vector records = new Vector();
        records.add(new SWFShape.ShapeRecord(true, 0, 0, 1, 0, 0));
        records.add(new SWFShape.EdgeRecord(size, 0));
        records.add(new SWFShape.EdgeRecord(0, -size));
        return new SWFShape(records);
    }

    private static Vector actions(SWFAction a) {
        Vector v = new Vector();
        v.add(a);
        return v;
    }

    private static byte[] swf(SWFTag[] tags) throws IOException {
        // Defaults to version 5, uncompressed, 400x300 px at 12 fps, which the first test asserts
        // back.
        return swf(tags, 5, false);
    }

    private static byte[] swf(SWFTag[] tags, int version, boolean compressed) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SWFOutputStream out = new SWFOutputStream(bytes, version, new Dimension(400, 300), 12f,
                compressed);
        for (int i = 0; i < tags.length; i++)
            out.writeTag(tags[i]);
        // The End tag is appended here, so callers list only their own tags.
        out.writeTag(new End());
        out.close();
        return bytes.toByteArray();
    }

    private static Movie read(byte[] swf) throws IOException {
        MovieBuilder builder = new MovieBuilder();
        // readFile drives the decoder, which feeds the builder; the movie is taken only after the
        // whole stream has been read.
        new TagReader(new SwfTagDecoder(builder), new ByteArrayInputStream(swf)).readFile();
        return builder.getMovie();
    }

    private static SymbolDefinition definition(Movie movie, int id) {
        // Asserting the id first makes a missing symbol fail with a message naming it.
        assertTrue("symbol " + id, movie.getSymbolTable().containsId(id));
        return movie.getSymbolTable().getSymbolById(id).getDefinition();
    }

    private static Frame[] frames(Timeline timeline) {
        List frames = new java.util.ArrayList();
        // Each timeline block's payload is one Frame, collected in iteration order, so index 0 is
        // the first frame.
        for (Iterator it = timeline.iterator(); it.hasNext(); )
            frames.add(((FrameBlock) it.next()).getPayload());
        return (Frame[]) frames.toArray(new Frame[0]);
    }

    private static String script(Movie movie, List actions) throws Exception {
        StringWriter text = new StringWriter();
        // Uses the codec matching the movie's version and renders in frame-action scope; trimming
        // drops surrounding whitespace before exact comparisons.
        CodecPool.get(movie.getVersion()).write(text, actions, ActionScope.frameActions);
        return text.toString().trim();
    }

    @Test
    public void readsShapeTextWithFontImageAndSound() throws Exception {
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFF0000);
        // Font id 2, red, offsets 40 and 60 twips (2 and 3 px) and a height of 240 twips, which
        // comes back as an advance of 12 px.
        DefineText.RecordType1 record = new DefineText.RecordType1(2, Color.RED, 40, 60, 240);
        DefineText.RecordType0 glyphs = new DefineText.RecordType0();
        // Glyph index 1 maps to the font's second code 'B' with advance 200/20 = 10; the next
        // entry gives 'A' with advance 11.
        glyphs.add(new DefineText.GlyphEntry(1, 200));
        glyphs.add(new DefineText.GlyphEntry(0, 220));
        Vector text = new Vector();
        text.add(record);
        text.add(glyphs);
        byte[] swf = swf(new SWFTag[] {
            new SetBackgroundColor(Color.RED),
            square(1),
            new DefineFont2(2, false, false, true, false, false, false, 0, "Arial",
                    new SWFShape[] { glyph(600), glyph(500) }, new int[] { 'A', 'B' }, 900, 200,
                    20, new short[] { 640, 660 },
                    new Rectangle2D[] { new Rectangle2D.Double(0, 0, 600, 600),
                        new Rectangle2D.Double(0, 0, 500, 500) },
                    new DefineFont2.KerningRecord[] { new DefineFont2.KerningRecord('A', 'B', -40) }),
            new DefineText(3, new Rectangle2D.Double(0, 0, 50, 20), new AffineTransform(), text),
            new DefineBitsLossless(4, image, Color.WHITE),
            new DefineSound(5, 0, 1, 1, false, 4, new int[] { 1, 2, 3, 4, 5, 6, 7, 8 }),
            new PlaceObject2(1, 1, new AffineTransform()),
            new PlaceObject2(3, 2, AffineTransform.getTranslateInstance(100, 40)),
            new StartSound(5, new org.freehep.graphicsio.swf.SoundInfo(false, true, 0, 0, 3,
                    null)),
            new ShowFrame() });

        Movie movie = read(swf);
        assertEquals(5, movie.getVersion());
        assertEquals(400, movie.getWidth());
        assertEquals(300, movie.getHeight());
        assertEquals(12, movie.getFrameRate());
        assertEquals(new RgbColor(255, 0, 0), movie.getBackgroundColor());
        assertNull(movie.getProtection());

        // shape: styles and edges in pixels
        ShapeDefinition shape = (ShapeDefinition) definition(movie, 1);
        assertArrayEquals(new double[] { 0, 0, 30, 30 }, shape.getBounds(), 1e-9);
        assertEquals(new RgbColor(0, 0, 255),
                ((ColorFill) shape.getFillStyles().get(0)).getColor());
        StrokeStyle line = (StrokeStyle) shape.getLineStyles().get(0);
        assertEquals(2.0, line.getWidth(), 1e-9);
        assertEquals(new RgbColor(0, 255, 0), line.getColor());
        List edges = shape.getEdges();
        // Five edges: the move, the style change, two lines and the closing curve.
        assertEquals(5, edges.size());
        MoveTo move = (MoveTo) edges.get(0);
        assertEquals(5.0, move.getX(), 1e-9);
        assertEquals(10.0, move.getY(), 1e-9);
        StyleChange styles = (StyleChange) edges.get(1);
        assertEquals(1, styles.getLineStyle());
        assertEquals(1, styles.getFillStyle0());
        assertEquals(0, styles.getFillStyle1());
        // The second line ends at (5+20, 10+20) = (25,30), after (400,0) and (0,400) twips.
        LineEdge second = (LineEdge) edges.get(3);
        assertEquals(25.0, second.getX(), 1e-9);
        assertEquals(30.0, second.getY(), 1e-9);
        CurveEdge curve = (CurveEdge) edges.get(4);
        assertEquals(5.0, curve.getX(), 1e-9);
        assertEquals(30.0, curve.getControlX(), 1e-9);
        assertEquals(35.0, curve.getControlY(), 1e-9);

        // font: name, style, glyph codes, advances, outlines and metrics
        GlyphCollector font = (GlyphCollector) definition(movie, 2);
        FontData source = font.getFontSource();
        assertEquals("Arial", source.getTextValue());
        assertTrue(source.isItalic());
        assertFalse(source.isBold());
        assertEquals(2, source.getSegmentCount());
        GlyphEntry b = source.getGlyph(new Integer('B'));
        // The 660-twip advance of 'B' gives 33 px; the ascent 900 gives 45 and the A-B kerning of
        // -40 gives -2.
        assertEquals(33.0, b.getAdvance(), 1e-9);
        assertEquals(3, b.getShape().getEdges().size());
        assertEquals(25.0, ((LineEdge) b.getShape().getEdges().get(1)).getX(), 1e-9);
        assertEquals(45.0, source.getAdvanceTable().getAscent(), 1e-9);
        assertEquals(-2.0, source.getAdvanceTable().getAdvance('A', 'B'), 1e-9);

        // text: one record in the font, its glyphs resolved to the font's codes
        TextDefinition label = (TextDefinition) definition(movie, 3);
        assertEquals(1, label.getRecords().size());
        TextDefinition.TextRecord run = (TextDefinition.TextRecord) label.getRecords().get(0);
        // The run holds the same Symbol object registered for id 2, not a copy.
        assertSame(movie.getSymbolTable().getSymbolById(2), run.getRun().getSymbol());
        assertArrayEquals(new int[] { 'B', 'A' }, run.getRun().getCodes());
        assertArrayEquals(new double[] { 10, 11 }, run.getRun().getAdvances(), 1e-9);
        assertEquals(12.0, run.getAdvance(), 1e-9);
        assertEquals(new RgbColor(255, 0, 0), run.getColor());
        assertEquals(2.0, run.getXOffset(), 1e-9);
        assertEquals(3.0, run.getYOffset(), 1e-9);

        // image: lossless 2x2, 32-bit pixels
        InflatedImage bitmap = (InflatedImage) definition(movie, 4);
        assertEquals(2, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        // Two by two pixels at four bytes each gives 16 bytes.
        assertEquals(16, bitmap.getPixels().length);
        assertEquals((byte) 0xFF, bitmap.getPixels()[1]);

        // sound: format, rate code, 16 bit, mono, sample count, data
        EmbeddedSound sound = (EmbeddedSound) definition(movie, 5);
        assertEquals(AudioCodec.fromId(0), sound.getFormat());
        assertEquals(1, sound.getRate());
        assertTrue(sound.isSixteenBit());
        assertFalse(sound.isStereo());
        // Four 16-bit mono samples match the eight data bytes.
        assertEquals(4, sound.getSampleCount());
        assertEquals(8, sound.getData().length);

        // the one frame: two places and the event sound, in tag order
        assertEquals(1, movie.getTimeline().size());
        Tag[] commands = frames(movie.getTimeline())[0].getTags();
        // The frame keeps tag order: the shape place, the text place, then the sound start.
        assertEquals(3, commands.length);
        PlaceCommand place = (PlaceCommand) commands[1];
        assertSame(label, place.getSymbol().getDefinition());
        assertEquals(2, place.getDepth());
        // The 100 px translation stays in twips in the matrix: 100 * 20 = 2000.
        assertEquals(2000.0, place.getMatrix().getTranslateX(), 1e-9);
        PlaySoundCommand start = (PlaySoundCommand) commands[2];
        assertSame(sound, start.getSymbol().getDefinition());
        assertEquals(3, start.getSoundInfo().getLoopCount());
        assertTrue(start.getSoundInfo().isUniquePlay());
    }

    @Test
    public void readsSpriteButtonAndFrameActions() throws Exception {
        Vector spriteTags = new Vector();
        // The sprite's tags are read as a separate timeline: ShowFrame closes each of its two
        // frames, and End closes the list.
        spriteTags.add(new PlaceObject2(1, 1, new AffineTransform()));
        spriteTags.add(new ShowFrame());
        spriteTags.add(new RemoveObject2(1));
        spriteTags.add(new ShowFrame());
        spriteTags.add(new End());
        Vector layers = new Vector();
        layers.add(new org.freehep.graphicsio.swf.ButtonRecord(true, false, false, true, 1, 3,
                new AffineTransform()));
        Vector conditions = new Vector();
        conditions.add(new ButtonCondAction(0x08, actions(new SWFAction.Play())));
        byte[] swf = swf(new SWFTag[] {
            square(1),
            new DefineSprite(2, 2, spriteTags),
            new DefineButton2(3, false, layers, conditions),
            new ExportAssets(new int[] { 2 }, new String[] { "clip" }),
            new Protect(null),
            new PlaceObject2(2, 1, new AffineTransform()),
            new PlaceObject2(3, 2, new AffineTransform()),
            new DoAction(actions(new SWFAction.Stop())),
            new FrameLabel("start"),
            new ShowFrame(),
            new PlaceObject2(true, 2, -1, AffineTransform.getTranslateInstance(20, 0), null, -1,
                    null, 0),
            new PlaceObject2(true, 1, 1, null, null, -1, "sq", 0),
            new ShowFrame(),
            new RemoveObject2(1),
            new ShowFrame() });

        Movie movie = read(swf);

        // the sprite has its own two frames: place, then remove
        SpriteDefinition sprite = (SpriteDefinition) definition(movie, 2);
        assertEquals(2, sprite.getTimeline().size());
        Frame[] spriteFrames = frames(sprite.getTimeline());
        PlaceCommand inner = (PlaceCommand) spriteFrames[0].getTags()[0];
        assertTrue(inner.getSymbol().getDefinition() instanceof ShapeDefinition);
        RemoveCommand removed = (RemoveCommand) spriteFrames[1].getTags()[0];
        assertEquals(1, removed.getDepth());
        // RemoveObject2 carries only a depth, so the decoder resolves depth 1 to the shape the
        // sprite placed there.
        assertSame(inner.getSymbol(), removed.getSymbol());

        // the button: its layer and its release action
        ButtonDefinition button = (ButtonDefinition) definition(movie, 3);
        assertFalse(button.isDragTarget());
        ButtonRecord layer = (ButtonRecord) button.getRecords().get(0);
        assertTrue(layer.isUp());
        assertTrue(layer.isHit());
        assertFalse(layer.isDown());
        assertEquals(3, layer.getDepth());
        // The button layer and the sprite's place refer to the same Symbol object for id 1.
        assertSame(inner.getSymbol(), layer.getSymbol());
        assertEquals(1, button.getActions().size());
        StringWriter buttonScript = new StringWriter();
        CodecPool.get(5).write(buttonScript, button.getActions(), ActionScope.buttonActions);
        assertTrue(buttonScript.toString(), buttonScript.toString().contains("play()"));

        // A Protect tag with no password gives an empty array; a movie without Protect gives null,
        // as the first test shows.
        assertEquals(0, movie.getProtection().length);
        assertEquals(1, movie.getExportSymbols().length);
        assertEquals("clip", movie.getExportSymbols()[0].getName());
        assertSame(sprite, movie.getExportSymbols()[0].getType().getDefinition());

        // the main timeline: label, places and the stop action in frame 1; an alter of the button
        // and a replace of the sprite in frame 2; the remove of what the replace put in frame 3
        assertEquals(3, movie.getTimeline().size());
        Frame[] main = frames(movie.getTimeline());
        assertEquals("start", main[0].getLabels()[0].getLabel());
        assertEquals(2, main[0].getTags().length);
        assertSame(sprite, main[0].getTags()[0].getSymbol().getDefinition());
        assertEquals("stop();", script(movie, main[0].getActions()));
        // A move with no character id becomes an AlterCommand on the object already at depth 2;
        // its 20 px shift reads as 400 twips.
        AlterCommand alter = (AlterCommand) main[1].getTags()[0];
        assertSame(button, alter.getSymbol().getDefinition());
        assertEquals(2, alter.getDepth());
        assertEquals(400.0, alter.getMatrix().getTranslateX(), 1e-9);
        assertEquals(-1, alter.getRatio());
        // A move that also names character 1 becomes a ReplaceCommand at depth 1 with the instance
        // name "sq".
        ReplaceCommand replace = (ReplaceCommand) main[1].getTags()[1];
        assertSame(inner.getSymbol(), replace.getSymbol());
        assertEquals(1, replace.getDepth());
        assertEquals("sq", replace.getInstanceName());
        // A frame without DoAction has null actions, not an empty list.
        assertNull(main[1].getActions());
        RemoveCommand remove = (RemoveCommand) main[2].getTags()[0];
        // The frame-3 remove resolves to the shape that the replace put at depth 1.
        assertSame(inner.getSymbol(), remove.getSymbol());
    }

    @Test
    public void truncatedFileKeepsTheTagsReadBeforeTheBreak() throws Exception {
        SWFTag[] first = new SWFTag[] {
            square(1),
            new PlaceObject2(1, 1, new AffineTransform()),
            new ShowFrame() };
        // Both files share the header and the first three tags, so they match byte for byte up to
        // where square(2) starts in whole.
        SWFTag[] both = new SWFTag[] { first[0], first[1], first[2], square(2) };
        byte[] whole = swf(both);
        // the tags of the first frame end where the End tag of a file without the second shape is
        int frameEnd = swf(first).length - 2;
        // cut inside the body of the second shape, then inside its tag header
        int[] cuts = { whole.length - 8, frameEnd + 1 };
        for (int i = 0; i < cuts.length; i++) {
            byte[] cut = new byte[cuts[i]];
            // Only a prefix is copied, so the reader hits end of input mid-tag; it must keep what
            // it read before without throwing.
            System.arraycopy(whole, 0, cut, 0, cut.length);

            Movie movie = read(cut);
            assertTrue(definition(movie, 1) instanceof ShapeDefinition);
            assertFalse(movie.getSymbolTable().containsId(2));
            assertEquals(1, movie.getTimeline().size());
            assertEquals(1, frames(movie.getTimeline())[0].getTags().length);
        }
    }

    /** A background tag whose body ends inside its colour is dropped, not read as no colour. */
    @Test
    public void backgroundTagCutShortKeepsTheColourReadBefore() throws Exception {
        // Writes only the red and green bytes, so the tag's body ends before blue.
        SWFTag cut = new SetBackgroundColor(Color.RED) {
            public void write(int tagID, SWFOutputStream swf) throws IOException {
                swf.writeUnsignedByte(255);
                swf.writeUnsignedByte(0);
            }
        };
        Movie movie = read(swf(new SWFTag[] { new SetBackgroundColor(Color.GREEN), cut, new ShowFrame() }));
        // The short tag is dropped and the earlier green stays; the frame still appears because
        // the ShowFrame after it is read.
        assertEquals(new RgbColor(0, 255, 0), movie.getBackgroundColor());
        assertEquals(1, movie.getTimeline().size());
    }

    @Test
    public void clipActionsOfPlaceCommandsAreDecodedPerEvent() throws Exception {
        // FreeHEP writes no clip actions, so the movie is written by the program's own writer;
        // version 5 has 16-bit event flags, version 6 32-bit ones
        for (int version = 5; version <= 6; version++) {
            // A one-frame movie holds a single shape placed with two clip event handlers, written
            // by MovieWriter.
            Movie movie = new Movie(100, 100, 12, version, null);
            ShapeDefinition shape = new ShapeDefinition();
            shape.moveTo(0, 0);
            shape.lineTo(10, 0);
            Symbol s = movie.getSymbolTable().defineSymbol(shape);
            ActionCodec codec = CodecPool.get(version);
            List clip = codec.parse("onClipEvent(enterFrame) { stop(); }\n"
                    + "onClipEvent(mouseDown) { play(); }", "clip", ActionScope.clipActions);
            movie.getTimeline().getCurrentFrame().add(new PlaceCommand(s, 1, new TransformMatrix(), null,
                    -1, "c", 0, clip));
            movie.getTimeline().endFrame();
            MovieWriter writer = new MovieWriter();
            writer.setMovie(movie);
            ByteArrayOutputStream swf = new ByteArrayOutputStream();
            writer.write(swf);

            Movie back = read(swf.toByteArray());
            PlaceCommand place = (PlaceCommand) frames(back.getTimeline())[0].getTags()[0];
            assertEquals("c", place.getInstanceName());
            assertEquals(2, place.getClipActions().size());
            StringWriter text = new StringWriter();
            codec.write(text, place.getClipActions(), ActionScope.clipActions);
            // Parsing and writing again must give the same two handlers in order; removing "\r"
            // makes the comparison independent of line endings.
            assertEquals("onClipEvent(enterFrame)\n{\n    stop();\n}\n"
                    + "onClipEvent(mouseDown)\n{\n    play();\n}",
                    text.toString().trim().replace("\r", ""));
        }
    }

    @Test
    public void compressedFileIsInflatedAfterTheHeader() throws Exception {
        byte[] swf = swf(new SWFTag[] {
            square(1),
            new PlaceObject2(1, 1, new AffineTransform()),
            new ShowFrame() }, 6, true);
        // 'C' is the SWF signature byte of a compressed file, so the body after the header is zlib
        // data.
        assertEquals('C', swf[0]);

        Movie movie = read(swf);
        assertTrue(movie.isCompressed());
        assertEquals(6, movie.getVersion());
        assertEquals(400, movie.getWidth());
        // The inflated body yields the same five-edge square as the uncompressed files.
        assertEquals(5, ((ShapeDefinition) definition(movie, 1)).getEdges().size());
        assertEquals(1, frames(movie.getTimeline())[0].getTags().length);
    }

    @Test(expected = IOException.class)
    public void fileWithoutSignatureIsRejected() throws Exception {
        // 'X' matches neither the plain nor the compressed signature, so the reader throws
        // IOException before reading any tag.
        read(new byte[] { 'X', 'W', 'S', 5, 0, 0, 0, 0 });
    }
}
