/*
 * Builds small SWF movies with the FreeHEP SWF writer in temporary directories, converts each with
 * KineticFusion (through its command-line entry point or through convertToRvml), parses the RVML
 * with DOM and checks it through XPath. The media repository setting lives in the shared
 * Configuration singleton. Each test points that setting at its own directory, and restore puts
 * back the value read when the test instance was built. Inside a test the order is write the
 * movie, call useRepository, convert, then parse the output.
 */
package com.talvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.freehep.graphicsio.swf.ButtonCondAction;
import org.freehep.graphicsio.swf.DefineBitsJPEG2;
import org.freehep.graphicsio.swf.DefineBitsLossless;
import org.freehep.graphicsio.swf.DefineFont2;
import org.freehep.graphicsio.swf.DefineMorphShape;
import org.freehep.graphicsio.swf.DefineSound;
import org.freehep.graphicsio.swf.DefineText;
import org.freehep.graphicsio.swf.SoundInfo;
import org.freehep.graphicsio.swf.SoundStreamBlock;
import org.freehep.graphicsio.swf.SoundStreamHead;
import org.freehep.graphicsio.swf.StartSound;
import org.freehep.graphicsio.swf.ButtonRecord;
import org.freehep.graphicsio.swf.DefineButton2;
import org.freehep.graphicsio.swf.DefineShape;
import org.freehep.graphicsio.swf.DefineSprite;
import org.freehep.graphicsio.swf.DoAction;
import org.freehep.graphicsio.swf.End;
import org.freehep.graphicsio.swf.ExportAssets;
import org.freehep.graphicsio.swf.FillStyle;
import org.freehep.graphicsio.swf.FillStyleArray;
import org.freehep.graphicsio.swf.FrameLabel;
import org.freehep.graphicsio.swf.Gradient;
import org.freehep.graphicsio.swf.LineStyle;
import org.freehep.graphicsio.swf.LineStyleArray;
import org.freehep.graphicsio.swf.PlaceObject2;
import org.freehep.graphicsio.swf.SWFAction;
import org.freehep.graphicsio.swf.SWFOutputStream;
import org.freehep.graphicsio.swf.SWFShape;
import org.freehep.graphicsio.swf.SWFTag;
import org.freehep.graphicsio.swf.SetBackgroundColor;
import org.freehep.graphicsio.swf.ShowFrame;
import org.freehep.util.io.Action;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * SWF to RVML as the command line runs it, on SWF files written by an independent SWF writer.
 */
public class SwfToRvmlTest {

    /**
     * Every directory made by newDir, so that restore can delete them all after each test, whether
     * it passed or failed.
     */
    private final List<File> dirs = new ArrayList<File>();

    private File newDir() throws IOException {
        File dir = Files.createTempDirectory("swf2rvml").toFile();
        dirs.add(dir);
        return dir;
    }

    /**
     * Deletes depth first, because a directory can only be removed once it is empty; listFiles
     * gives null for a plain file, which ends the recursion. A failed delete is not reported.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    private static final String REPOSITORY = "kinesis.flash.repository.directory";

    /**
     * Read when JUnit creates the instance, which is before any test changes the setting, so
     * restore can put back the value the suite started with.
     */
    private final String repository = Configuration.getInstance().properties.getProperty(REPOSITORY);

    /** Stores the media of the movies converted here in the given directory. */
    private static void useRepository(File dir) {
        Configuration.getInstance().properties.setProperty(REPOSITORY, dir.getPath());
    }

    @After
    public void restore() {
        // An absent setting is removed again rather than set, so later tests still see it as
        // unset.
        if (repository == null)
            Configuration.getInstance().properties.remove(REPOSITORY);
        else
            Configuration.getInstance().properties.setProperty(REPOSITORY, repository);
        for (File dir : dirs)
            delete(dir);
    }

    /**
     * The outline is in twips, 20 to the pixel. It moves to (200, 200), draws a line right by 1000
     * and one down by 1000, then a curve whose control and anchor deltas add up to (-1000, -1000),
     * which ends back at the start. So the first line ends at x 1200 twips, and the test reads
     * that as 60.0 px with exactly one Curve.
     */
    private static SWFShape square(int fill, int line) {
        Vector<SWFShape.Record> recs = new Vector<SWFShape.Record>();
        recs.add(new SWFShape.ShapeRecord(true, 200, 200, fill, 0, line));
        recs.add(new SWFShape.EdgeRecord(1000, 0));
        recs.add(new SWFShape.EdgeRecord(0, 1000));
        recs.add(new SWFShape.EdgeRecord(-500, -500, -500, -500));
        return new SWFShape(recs);
    }

    /**
     * Masking with 0xff keeps each sample in 0..255; for example i = 40 gives 280 & 0xff = 24.
     */
    private static int[] samples(int count) {
        int[] samples = new int[count];
        for (int i = 0; i < samples.length; i++)
            samples[i] = (i * 7) & 0xff;
        return samples;
    }

    /**
     * Wraps one action in the Vector that DoAction and ButtonCondAction take.
     */
    private static Vector<Action> actions(Action a) {
        Vector<Action> v = new Vector<Action>();
        v.add(a);
        return v;
    }

    /**
     * A movie with shapes (solid, gradient, curves, a morph), an exported symbol, a sprite with a
     * sound stream, a button with actions, a font and a text in it, a JPEG and a lossless image,
     * an event sound, a sound stream, a frame label and frame actions.
     */
    private static void writeMovie(File file) throws IOException {
        // Every character is defined before the PlaceObject2 tags that refer to it. swf.close at
        // the end also closes the file stream. Version 5, 200 by 100 and 12 frames a second are
        // the values the first test reads back from the Movie element.
        FileOutputStream fo = new FileOutputStream(file);
        SWFOutputStream swf = new SWFOutputStream(fo, 5, new Dimension(200, 100), 12f, false);
        swf.writeTag(new SetBackgroundColor(new Color(255, 165, 0)));

        FillStyleArray fills = new FillStyleArray();
        fills.add(new FillStyle(new Color(255, 0, 0)));
        LineStyleArray lines = new LineStyleArray();
        // Width 40 twips, read back as 2.0 px; colour (1, 2, 3) has no name, so it is expected as
        // rgb(1,2,3).
        lines.add(new LineStyle(40, new Color(1, 2, 3)));
        swf.writeTag(new DefineShape(1, new Rectangle2D.Double(10, 10, 50, 50), fills, lines, square(1, 1)));

        FillStyleArray gradient = new FillStyleArray();
        // Two stops at ratios 0 and 255; the test expects a LinearGradient whose first Stop is
        // white.
        gradient.add(new FillStyle(new Gradient[] {new Gradient(0, Color.white), new Gradient(255, Color.black)},
                false, new AffineTransform()));
        swf.writeTag(new DefineShape(2, new Rectangle2D.Double(10, 10, 50, 50), gradient, new LineStyleArray(), square(1, 0)));

        // Gives shape 2 the export name that the converter is expected to use as its id and
        // wherever the shape is placed.
        swf.writeTag(new ExportAssets(new int[] {2}, new String[] {"gradientSquare"}));

        // Sprite 3 has its own sound stream and places shape 2 in its single frame. Placed below
        // under the instance name "clip", its stream is expected in the repository with clipName
        // "clip".
        Vector<SWFTag> spriteTags = new Vector<SWFTag>();
        spriteTags.add(new SoundStreamHead(1, false, 1, false, 512));
        spriteTags.add(new SoundStreamBlock(samples(600)));
        spriteTags.add(new PlaceObject2(2, 1, new AffineTransform()));
        spriteTags.add(new ShowFrame());
        spriteTags.add(new End());
        swf.writeTag(new DefineSprite(3, 1, spriteTags));

        Vector<ButtonRecord> layers = new Vector<ButtonRecord>();
        // The first layer sets only the last state flag and is expected as "(up)"; the second sets
        // the first three and is expected as "(down, hit, over)". They show shapes 1 and 2 at
        // depths 1 and 2.
        layers.add(new ButtonRecord(false, false, false, true, 1, 1, new AffineTransform()));
        layers.add(new ButtonRecord(true, true, true, false, 2, 2, new AffineTransform()));
        Vector<ButtonCondAction> conds = new Vector<ButtonCondAction>();
        conds.add(new ButtonCondAction(0x08, actions(new SWFAction.Play())));
        swf.writeTag(new DefineButton2(4, false, layers, conds));

        // a font with the glyphs of "A" and "B" and a text in it
        SWFShape glyph = square(1, 0);
        // Both glyphs share one outline and map to 'A' and 'B'. The test expects the font as "Test
        // Sans" with fontStyle "(bold)".
        swf.writeTag(new DefineFont2(5, false, false, false, true, false, false, 1, "Test Sans",
                new SWFShape[] {glyph, glyph}, new int[] {'A', 'B'}, 800, 200, 0,
                new short[] {600, 700}, new Rectangle2D[] {new Rectangle2D.Double(0, 0, 500, 800),
                        new Rectangle2D.Double(0, 0, 600, 800)}, new DefineFont2.KerningRecord[0]));
        // Text 6, written by TextTag, must follow font 5 because its record refers to that font.
        swf.writeTag(new TextTag());

        // a JPEG and a lossless image
        BufferedImage picture = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
        // Left half red, right half blue; the lossless copy is expected with width 8 and height 4.
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 4; y++)
                picture.setRGB(x, y, x < 4 ? 0xff0000 : 0x0000ff);
        // The JPEG is image 7 and the lossless image is image 8; both are expected as files under
        // the repository's images folder.
        swf.writeTag(new DefineBitsJPEG2(7, picture, Color.white, null));
        swf.writeTag(new DefineBitsLossless(8, picture, Color.white));

        // an event sound and a streamed sound
        int[] samples = samples(2000);
        // Event sound 9 is started in frame 1 with a loop count of 2, which the test reads back
        // from PlaceSound/SoundInfo/@loopCount; its format is expected as "Raw".
        swf.writeTag(new DefineSound(9, 3, 1, 1, false, 1000, samples));
        swf.writeTag(new StartSound(9, new SoundInfo(false, false, 0, 0, 2, null)));
        // This main-timeline stream, with the sprite's stream, makes the two SoundStream entries,
        // and both are expected in ADPCM.
        swf.writeTag(new SoundStreamHead(1, false, 1, false, 512));
        swf.writeTag(new SoundStreamBlock(samples));

        // a morph from red to blue
        FillStyleArray morphFill = new FillStyleArray();
        // Start colour red and end colour blue, expected as the first and second ColorFill of one
        // FillStylePair.
        morphFill.add(new FillStyle(new Color(255, 0, 0), new Color(0, 0, 255)));
        swf.writeTag(new DefineMorphShape(10, new Rectangle2D.Double(10, 10, 50, 50), new Rectangle2D.Double(10, 10, 50, 50),
                morphFill, new LineStyleArray(), square(1, 0), square(1, 0)));

        // Depths 1 to 5 hold shape 1, sprite 3, button 4, text 6 and morph 10, in the order the
        // tests index Place[1] to Place[5]. The translation of 400 is expected back as translateX
        // 400.0.
        swf.writeTag(new PlaceObject2(1, 1, new AffineTransform(1, 0, 0, 1, 400, 200)));
        swf.writeTag(new PlaceObject2(false, 2, 3, new AffineTransform(), null, -1, "clip", 0));
        swf.writeTag(new PlaceObject2(4, 3, new AffineTransform()));
        swf.writeTag(new PlaceObject2(6, 4, new AffineTransform()));
        swf.writeTag(new PlaceObject2(10, 5, new AffineTransform()));
        // The label and the stop action come before ShowFrame, so they belong to frame 1.
        swf.writeTag(new FrameLabel("start"));
        swf.writeTag(new DoAction(actions(new SWFAction.Stop())));
        swf.writeTag(new ShowFrame());
        swf.writeTag(new End());
        swf.close();
    }

    /**
     * DefineText 6: "AB" in font 5, green, 12 px high at y 20 px, advances 7 and 8 px. Written
     * field by field, since the library's text record writer leaves the glyphs out.
     */
    private static class TextTag extends DefineText {
        /**
         * Bounds 30 by 20 with an identity matrix. The record list stays empty because write
         * produces the records itself.
         */
        TextTag() {
            super(6, new Rectangle2D.Double(0, 0, 30, 20), new AffineTransform(), new Vector<DefineText.Record>());
        }

        /**
         * Writes the tag body in order: character id 6, bounds, matrix, then 1 bit per glyph index
         * and 9 per advance. The style record that follows gives font 5, green with no alpha, y
         * offset 400 twips (20.0 px) and height 240 twips (12.0 px). Then come two glyph entries:
         * index 0 ('A') with advance 140 and index 1 ('B') with advance 160, which gives "AB" and
         * "(7.0, 8.0)". Nine signed bits hold -256..255, so 160 fits. byteAlign pads the bit
         * fields before the zero byte that ends the records. The tagID argument is not used.
         */
        public void write(int tagID, SWFOutputStream swf) throws IOException {
            swf.writeUnsignedShort(6);
            swf.writeRect(bounds);
            swf.writeMatrix(matrix);
            swf.writeUnsignedByte(1); // glyph index bits
            swf.writeUnsignedByte(9); // advance bits
            swf.writeUnsignedByte(0x8e); // text record: font, colour and y offset
            swf.writeUnsignedShort(5);
            swf.writeColor(new Color(0, 128, 0), false);
            swf.writeShort(400);
            swf.writeUnsignedShort(240);
            swf.writeUnsignedByte(2);
            swf.writeUBits(0, 1);
            swf.writeSBits(140, 9);
            swf.writeUBits(1, 1);
            swf.writeSBits(160, 9);
            swf.byteAlign();
            swf.writeUnsignedByte(0);
        }
    }

    /**
     * A path with no match gives "" and count() gives an integer such as "2", which the assertions
     * compare directly.
     */
    private static String xpath(Document doc, String path) throws Exception {
        XPath x = XPathFactory.newInstance().newXPath();
        return x.evaluate(path, doc);
    }

    @Test
    public void processFileToXmlWritesTheMovieAsRvml() throws Exception {
        // Runs the conversion through main with the same arguments as the command line. A log sink
        // collects the messages so the resource paths can be checked afterwards.
        File dir = newDir();
        File in = new File(dir, "movie.swf");
        File out = new File(dir, "movie.rvml");
        writeMovie(in);
        useRepository(dir);
        final StringBuffer log = new StringBuffer();
        LogFactory2.addSink(new MessageSink() {
            public void write(String msg) {
                log.append(msg);
            }

            public void flush() {
            }
        });

        KineticFusion.main(new String[] {"processfile", "toXML", in.getPath(), out.getPath()});

        // The raw RVML is the message of the first assertion, so a failure shows the whole
        // document.
        String rvml = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
        assertEquals(rvml, "5", xpath(doc, "/Movie/@version"));
        assertEquals("200", xpath(doc, "/Movie/@width"));
        assertEquals("100", xpath(doc, "/Movie/@height"));
        assertEquals("12", xpath(doc, "/Movie/@rate"));
        assertEquals("orange", xpath(doc, "/Movie/@backgroundColor"));
        // the solid shape: its fill, line style and edges
        assertEquals("red", xpath(doc, "//Shape[FillStyles/ColorFill]/FillStyles/ColorFill/@color"));
        // a colour without a name is written as its components
        assertEquals("rgb(1,2,3)", xpath(doc, "//Shape/LineStyles/LineStyle/@color"));
        assertEquals("2.0", xpath(doc, "//Shape/LineStyles/LineStyle/@width"));
        assertEquals("60.0", xpath(doc, "//Shape[FillStyles/ColorFill]/Edges/Line[1]/@x"));
        assertEquals("1", xpath(doc, "count(//Shape[FillStyles/ColorFill]/Edges/Curve)"));
        // the gradient shape
        assertEquals("2", xpath(doc, "count(//Shape/FillStyles/LinearGradient/Stop)"));
        assertEquals("white", xpath(doc, "//LinearGradient/Stop[1]/@color"));
        // the morph: each common fill pairs the start with the end colour
        assertEquals("red", xpath(doc, "//MorphShape/CommonFillStyles/FillStylePair/ColorFill[1]/@color"));
        assertEquals("blue", xpath(doc, "//MorphShape/CommonFillStyles/FillStylePair/ColorFill[2]/@color"));
        assertEquals("1", xpath(doc, "count(//MorphShape/ToShape/Edges/Curve)"));
        // an exported symbol is named by its export name, before any other name
        assertEquals("gradientSquare", xpath(doc, "//Shape[FillStyles/LinearGradient]/@id"));
        assertEquals("gradientSquare", xpath(doc, "//ExportSymbols/ExportSymbol/@name"));
        assertEquals("gradientSquare", xpath(doc, "//ExportSymbols/ExportSymbol/@exportName"));
        assertEquals("gradientSquare", xpath(doc, "//MovieClip/Timeline/Frame/Place/@name"));
        // sprite and button
        assertEquals("1", xpath(doc, "count(//MovieClip/Timeline/Frame)"));
        assertEquals("2", xpath(doc, "count(//Button/Layers/Layer)"));
        assertEquals("(up)", xpath(doc, "//Button/Layers/Layer[1]/@states"));
        assertEquals("(down, hit, over)", xpath(doc, "//Button/Layers/Layer[2]/@states"));
        assertTrue(rvml, xpath(doc, "//Button/ButtonActions").contains("play()"));
        // the main timeline
        assertEquals("start", xpath(doc, "/Movie/Timeline/Frame[1]/@frameLabel"));
        assertEquals("5", xpath(doc, "count(/Movie/Timeline/Frame[1]/Place)"));
        assertEquals("clip", xpath(doc, "/Movie/Timeline/Frame[1]/Place[2]/@instanceName"));
        assertEquals("400.0", xpath(doc, "/Movie/Timeline/Frame[1]/Place[1]/Transform/@translateX"));
        assertTrue(rvml, xpath(doc, "/Movie/Timeline/Frame[1]/FrameActions").contains("stop()"));
        // the text, set in the font
        String font = xpath(doc, "//Repository/Font/@id");
        assertEquals("Test Sans", xpath(doc, "//Repository/Font/@fontName"));
        assertEquals("(bold)", xpath(doc, "//Repository/Font/@fontStyle"));
        assertEquals("AB", xpath(doc, "//Text/Segment/@text"));
        assertEquals(font, xpath(doc, "//Text/Segment/@fontID"));
        assertEquals("12.0", xpath(doc, "//Text/Segment/@fontSize"));
        assertEquals("20.0", xpath(doc, "//Text/Segment/@y"));
        assertEquals("green", xpath(doc, "//Text/Segment/@color"));
        assertEquals("(7.0, 8.0)", xpath(doc, "//Text/Segment/@advances"));
        assertEquals(xpath(doc, "//Text/@id"), xpath(doc, "/Movie/Timeline/Frame[1]/Place[4]/@name"));
        // the media, stored in the repository named after the movie
        File repository = new File(dir, "movie");
        assertEquals(dir.getPath(), xpath(doc, "//Repository/@repositoryBase"));
        assertEquals("movie", xpath(doc, "//Repository/@repositoryName"));
        assertEquals("JPEG2", xpath(doc, "//Repository/Image[@imageType='JPEG2']/@imageType"));
        assertEquals("8", xpath(doc, "//Repository/Image[@imageType='Lossless']/@width"));
        assertEquals("4", xpath(doc, "//Repository/Image[@imageType='Lossless']/@height"));
        // each resource file exists, and the log says where it was stored
        List<File> stored = new ArrayList<File>();
        for (String image : new String[] {"JPEG2", "Lossless"})
            stored.add(new File(repository, "images/"
                    + xpath(doc, "//Repository/Image[@imageType='" + image + "']/@resourceLocation")));
        stored.add(new File(repository, "sounds/" + xpath(doc, "//Repository/Sound/@resourceLocation")));
        for (int i = 1; i <= 2; i++)
            stored.add(new File(repository, "sounds/"
                    + xpath(doc, "//Repository/SoundStreams/SoundStream[" + i + "]/@resourceLocation")));
        for (File file : stored) {
            assertTrue(file.getPath(), file.isFile());
            assertTrue(log.toString(), log.toString().contains(" resource in " + file.getAbsolutePath()));
        }
        assertTrue(log.toString(), log.toString().contains("Storing font resource in "
                + new File(repository, "fonts").getAbsolutePath()));
        // The event sound is placed in frame 1 by its repository id.
        assertEquals("Raw", xpath(doc, "//Repository/Sound/@format"));
        assertEquals(xpath(doc, "//Repository/Sound/@id"), xpath(doc, "/Movie/Timeline/Frame[1]/PlaceSound/@name"));
        assertEquals("2", xpath(doc, "/Movie/Timeline/Frame[1]/PlaceSound/SoundInfo/@loopCount"));
        // the streams of the main timeline and of the sprite
        assertEquals("2", xpath(doc, "count(//Repository/SoundStreams/SoundStream)"));
        assertEquals("clip", xpath(doc, "//Repository/SoundStreams/SoundStream[@clipName]/@clipName"));
        for (int i = 1; i <= 2; i++)
            assertEquals("ADPCM", xpath(doc, "//Repository/SoundStreams/SoundStream[" + i + "]/@format"));
    }

    @Test
    public void withFontDefinitionsTheFontIsWrittenWithItsGlyphs() throws Exception {
        // The font setting is removed in finally, so a failed conversion cannot leak it into other
        // tests; the repository setting is restored by restore.
        File dir = newDir();
        File in = new File(dir, "fonts.swf");
        File out = new File(dir, "fonts.rvml");
        writeMovie(in);
        Configuration settings = Configuration.getInstance();
        useRepository(dir);
        settings.properties.setProperty("kinesis.xml.outputFontDefinitions", "true");
        try {
            assertTrue(new KineticFusion().convertToRvml(in.getPath(), out.getPath()));
        } finally {
            settings.properties.remove("kinesis.xml.outputFontDefinitions");
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
        // With font definitions on, no Repository Font is written; the font is written as a
        // FontDefinition with one Glyph per character instead.
        assertEquals("", xpath(doc, "//Repository/Font/@id"));
        assertEquals("Test Sans", xpath(doc, "//Definitions/FontDefinition/@fontName"));
        assertEquals("2", xpath(doc, "count(//FontDefinition/Glyphs/Glyph)"));
        assertEquals("A", xpath(doc, "//FontDefinition/Glyphs/Glyph[1]/@char"));
        assertEquals(xpath(doc, "//FontDefinition/@id"), xpath(doc, "//Text/Segment/@fontID"));
        // the font is used by the text, so its output is not forced
        assertEquals("", xpath(doc, "//FontDefinition/@forceOutput"));
    }

    @Test
    public void aButtonInAClipThatIsALayerOfAButtonIsNamed() throws Exception {
        // Nests button 2 in clip 3, which is a layer of button 4. The expected names are built
        // from the outer button, its layer's states and the inner button, as in the two assertions
        // at the end.
        File dir = newDir();
        File in = new File(dir, "buttons.swf");
        File out = new File(dir, "buttons.rvml");
        SWFOutputStream swf = new SWFOutputStream(new FileOutputStream(in), 5, new Dimension(200, 100), 12f, false);
        FillStyleArray fills = new FillStyleArray();
        fills.add(new FillStyle(new Color(255, 0, 0)));
        swf.writeTag(new DefineShape(1, new Rectangle2D.Double(10, 10, 50, 50), fills, new LineStyleArray(), square(1, 0)));
        Vector<ButtonCondAction> conds = new Vector<ButtonCondAction>();
        conds.add(new ButtonCondAction(0x08, actions(new SWFAction.Play())));
        // button 2 shows shape 1, clip 3 places button 2, and button 4 shows clip 3
        Vector<ButtonRecord> inner = new Vector<ButtonRecord>();
        inner.add(new ButtonRecord(true, true, true, true, 1, 1, new AffineTransform()));
        swf.writeTag(new DefineButton2(2, false, inner, conds));
        Vector<SWFTag> spriteTags = new Vector<SWFTag>();
        spriteTags.add(new PlaceObject2(2, 1, new AffineTransform()));
        spriteTags.add(new ShowFrame());
        spriteTags.add(new End());
        swf.writeTag(new DefineSprite(3, 1, spriteTags));
        Vector<ButtonRecord> outer = new Vector<ButtonRecord>();
        // All four state flags are set, which appears as the "UpDownOverHit" part of the expected
        // names.
        outer.add(new ButtonRecord(true, true, true, true, 3, 1, new AffineTransform()));
        swf.writeTag(new DefineButton2(4, false, outer, conds));
        swf.writeTag(new PlaceObject2(4, 1, new AffineTransform()));
        swf.writeTag(new ShowFrame());
        swf.writeTag(new End());
        swf.close();
        useRepository(dir);
        assertTrue(new KineticFusion().convertToRvml(in.getPath(), out.getPath()));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
        assertEquals("Main.Button_1.UpDownOverHit.Button_1", xpath(doc, "//MovieClip/Timeline/Frame/Place/@name"));
        assertEquals("Main.Button_1.UpDownOverHit.Button_1.UpDownOverHit", xpath(doc, "//Shape/@id"));
    }

    @Test
    public void anInputThatIsNotASwfIsRefused() throws Exception {
        // A text file whose first bytes are not a SWF signature. convertToRvml must return false
        // and log the signature error.
        File dir = newDir();
        File in = new File(dir, "bad.swf");
        Files.write(in.toPath(), "not a movie".getBytes("UTF-8"));
        File out = new File(dir, "bad.rvml");
        final StringBuffer log = new StringBuffer();
        LogFactory2.addSink(new MessageSink() {
            public void write(String msg) {
                log.append(msg);
            }

            public void flush() {
            }
        });
        assertFalse(new KineticFusion().convertToRvml(in.getPath(), out.getPath()));
        assertTrue(log.toString(), log.toString().contains("Invalid SWF File Signature"));
    }
}
