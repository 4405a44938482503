package com.talvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.freehep.graphicsio.swf.ButtonCondAction;
import org.freehep.graphicsio.swf.ButtonRecord;
import org.freehep.graphicsio.swf.DefineButton2;
import org.freehep.graphicsio.swf.DefineFont2;
import org.freehep.graphicsio.swf.DefineShape;
import org.freehep.graphicsio.swf.DefineSound;
import org.freehep.graphicsio.swf.DefineText;
import org.freehep.graphicsio.swf.SoundInfo;
import org.freehep.graphicsio.swf.StartSound;
import org.freehep.graphicsio.swf.DefineSprite;
import org.freehep.graphicsio.swf.DoAction;
import org.freehep.graphicsio.swf.End;
import org.freehep.graphicsio.swf.FillStyle;
import org.freehep.graphicsio.swf.FillStyleArray;
import org.freehep.graphicsio.swf.FrameLabel;
import org.freehep.graphicsio.swf.Gradient;
import org.freehep.graphicsio.swf.LineStyle;
import org.freehep.graphicsio.swf.LineStyleArray;
import org.freehep.graphicsio.swf.PlaceObject2;
import org.freehep.graphicsio.swf.RemoveObject2;
import org.freehep.graphicsio.swf.SWFAction;
import org.freehep.graphicsio.swf.SWFHeader;
import org.freehep.graphicsio.swf.SWFInputStream;
import org.freehep.graphicsio.swf.SWFOutputStream;
import org.freehep.graphicsio.swf.SWFShape;
import org.freehep.graphicsio.swf.SWFTag;
import org.freehep.graphicsio.swf.SetBackgroundColor;
import org.freehep.graphicsio.swf.ShowFrame;
import org.freehep.util.io.Action;
import org.freehep.util.io.Tag;
import org.junit.Test;

/**
 * RVML to SWF: the command line's toSWF stops at the expired licence, so the SWF files are made
 * behind it, as the engine makes them, and read back with an independent SWF reader.
 */
public class RvmlToSwfTest {

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Movie version=\"5\" width=\"200\" height=\"100\" rate=\"12\" backgroundColor=\"orange\""
            + " compressed=\"No\" xmlns=\"http://www.kineticfusion.org/RVML/1.0\">\n"
            + "<Title>Hand written</Title>\n"
            + "<Definitions>\n"
            + "<Shape id=\"box\" bounds=\"bounds(0.0, 0.0, 50.0, 50.0)\">\n"
            + "<FillStyles><ColorFill index=\"1\" color=\"red\"/></FillStyles>\n"
            + "<LineStyles><LineStyle index=\"1\" width=\"2.0\" color=\"blue\" opacity=\"0.5\"/></LineStyles>\n"
            + "<Edges><SetStyle line=\"1\" mainFill=\"1\"/><Move x=\"0.0\" y=\"0.0\"/>"
            + "<Line x=\"50.0\" y=\"0.0\"/><Line x=\"50.0\" y=\"50.0\"/>"
            + "<Curve x=\"0.0\" y=\"0.0\" cx=\"0.0\" cy=\"50.0\"/></Edges>\n"
            + "</Shape>\n"
            + "</Definitions>\n"
            + "<Timeline frameCount=\"2\">\n"
            + "<Frame frameLabel=\"start\" frameNo=\"1\">\n"
            + "<Place name=\"box\" depth=\"1\" instanceName=\"b\"><Transform translateX=\"20.0\" translateY=\"10.0\"/></Place>\n"
            + "<FrameActions>\n";

    private static final String TAIL = "</FrameActions>\n"
            + "</Frame>\n"
            + "<Frame frameNo=\"2\"><Remove name=\"box\" depth=\"1\"/></Frame>\n"
            + "</Timeline>\n"
            + "</Movie>\n";

    private static File newDir() throws IOException {
        File dir = Files.createTempDirectory("rvml2swf").toFile();
        dir.deleteOnExit();
        return dir;
    }

    private static void write(File file, String text) throws IOException {
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        w.write(text);
        w.close();
    }

    /** The engine's encode less the licence check: RvmlReader.read, then MovieWriter. */
    static void writeSwf(String name, InputStream in, OutputStream out) throws Exception {
        MovieWriter writer = new MovieWriter();
        writer.setMovie(RvmlReader.read(name, in));
        writer.write(out);
    }

    private static void writeSwf(File rvml, File swf) throws Exception {
        InputStream in = new FileInputStream(rvml);
        OutputStream out = new FileOutputStream(swf);
        try {
            writeSwf(rvml.getName(), in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    private static List<Tag> readTags(File swf, SWFHeader[] header) throws IOException {
        SWFInputStream in = new SWFInputStream(new FileInputStream(swf));
        header[0] = in.readHeader();
        List<Tag> tags = new ArrayList<Tag>();
        Tag tag;
        while ((tag = in.readTag()) != null) {
            tags.add(tag);
            if (tag.getTag() == 0)
                break;
        }
        in.close();
        return tags;
    }

    private static Tag find(List<Tag> tags, int code, int nth) {
        for (Tag t : tags)
            if (t.getTag() == code && nth-- == 0)
                return t;
        throw new AssertionError("no tag " + code + " in " + tags);
    }

    private static StringBuffer captureLog() {
        final StringBuffer log = new StringBuffer();
        LogFactory2.addSink(new MessageSink() {
            public void write(String msg) {
                log.append(msg).append('\n');
            }

            public void flush() {
            }
        });
        return log;
    }

    @Test
    public void processFileToSwfLogsTheExpiredLicenceAndWritesNoMovie() throws Exception {
        File dir = newDir();
        File in = new File(dir, "hand.rvml");
        File out = new File(dir, "hand.swf");
        write(in, HEAD + "stop();\n" + TAIL);
        StringBuffer log = captureLog();

        KineticFusion.main(new String[] {"processfile", "toSWF", in.getPath(), out.getPath()});

        assertTrue(log.toString(), log.toString().contains("KineticFusion Server License Expired"));
        assertTrue(out.isFile());
        assertEquals(0, out.length());
    }

    @Test
    public void aHandWrittenMovieCompilesToSwf() throws Exception {
        File dir = newDir();
        File in = new File(dir, "hand.rvml");
        File out = new File(dir, "hand.swf");
        write(in, HEAD + "var n = 2;\nif (n > 1) {\n    gotoAndStop(\"start\");\n}\n" + TAIL);

        writeSwf(in, out);

        SWFHeader[] header = new SWFHeader[1];
        List<Tag> tags = readTags(out, header);
        assertEquals(5, header[0].getVersion());
        assertEquals(new Dimension(200, 100), header[0].getSize());
        assertEquals(2, header[0].getCount());
        assertEquals(12f, header[0].getRate(), 0);
        String all = tags.toString();
        assertTrue(all, find(tags, 9, 0).toString().contains("r=255,g=165,b=0"));
        // the line colour has alpha, so the shape is a DefineShape3 with its styles and edges
        String shape = find(tags, 32, 0).toString();
        assertTrue(shape, shape.contains("Solid: java.awt.Color[r=255,g=0,b=0]"));
        assertTrue(shape, shape.contains("LineStyle 40"));
        assertTrue(shape, shape.contains("moveto(0, 0); fillStyle0=1; lineStyle=1"));
        assertTrue(shape, shape.contains("rlineto(1000, 0)"));
        assertTrue(shape, shape.contains("rcurveto(-1000, 0, 0, -1000)"));
        String place = find(tags, 26, 0).toString();
        assertTrue(place, place.contains("depth: 1") && place.contains("name: b"));
        assertTrue(place, place.contains("20.0") && place.contains("10.0"));
        // the compiled actions: var n = 2, the comparison, its jump and the goto
        String actions = find(tags, 12, 0).toString();
        assertTrue(actions, actions.contains("DefineLocal"));
        assertTrue(actions, actions.contains("Less2"));
        assertTrue(actions, actions.contains("If"));
        assertTrue(actions, actions.contains("GotoLabel (140), label start"));
        assertTrue(all, find(tags, 43, 0).toString().contains("frame label: start"));
        // frame 2 removes the box
        StringBuffer codes = new StringBuffer();
        for (Tag t : tags)
            codes.append(t.getTag()).append(' ');
        assertTrue(codes.toString(), codes.toString().matches(".*43 1 28 1 .*"));
    }

    @Test
    public void anActionScriptSyntaxErrorIsReportedWithItsLineAndWritesNoSwf() throws Exception {
        File dir = newDir();
        File in = new File(dir, "bad.rvml");
        File out = new File(dir, "bad.swf");
        write(in, HEAD + "var n = 2;\nstop(;\n" + TAIL);
        StringBuffer log = captureLog();

        KineticFusion.main(new String[] {"processfile", "toSWF", in.getPath(), out.getPath()});

        assertEquals(0, out.exists() ? out.length() : 0);
        String text = log.toString();
        assertTrue(text, text.contains("ActionScript error in Frame actions"));
        assertTrue(text, text.contains("Frame actions:3:6: unexpected token"));
        assertTrue(text, text.contains("(RVML line 16)"));
    }

    @Test
    public void aMissingInputIsLogged() throws Exception {
        File dir = newDir();
        StringBuffer log = captureLog();
        KineticFusion.main(new String[] {"processfile", "toSWF", new File(dir, "none.rvml").getPath(),
                new File(dir, "none.swf").getPath()});
        assertTrue(log.toString(), log.toString().contains("Input file not found"));
        assertTrue(!new File(dir, "none.swf").exists());
    }

    private static Vector<Action> actions(Action a) {
        Vector<Action> v = new Vector<Action>();
        v.add(a);
        return v;
    }

    private static SWFShape square(int fill, int line) {
        Vector<SWFShape.Record> recs = new Vector<SWFShape.Record>();
        recs.add(new SWFShape.ShapeRecord(true, 200, 200, fill, 0, line));
        recs.add(new SWFShape.EdgeRecord(1000, 0));
        recs.add(new SWFShape.EdgeRecord(0, 1000));
        recs.add(new SWFShape.EdgeRecord(-500, -500, -500, -500));
        return new SWFShape(recs);
    }

    /** Shapes, a sprite, a button with actions, frame actions, labels, place and remove. */
    private static void writeMovie(File file) throws IOException {
        SWFOutputStream swf = new SWFOutputStream(new FileOutputStream(file), 5,
                new Dimension(200, 100), 12f, false);
        swf.writeTag(new SetBackgroundColor(new Color(0, 128, 0)));
        FillStyleArray fills = new FillStyleArray();
        fills.add(new FillStyle(new Color(255, 0, 0)));
        LineStyleArray lines = new LineStyleArray();
        lines.add(new LineStyle(40, new Color(0, 0, 255)));
        swf.writeTag(new DefineShape(1, new Rectangle2D.Double(10, 10, 50, 50), fills, lines, square(1, 1)));
        FillStyleArray gradient = new FillStyleArray();
        gradient.add(new FillStyle(new Gradient[] {new Gradient(0, Color.white), new Gradient(255, Color.black)},
                true, new AffineTransform(0.5, 0, 0, 0.5, 100, 50)));
        swf.writeTag(new DefineShape(2, new Rectangle2D.Double(10, 10, 50, 50), gradient, new LineStyleArray(), square(1, 0)));
        Vector<SWFTag> spriteTags = new Vector<SWFTag>();
        spriteTags.add(new PlaceObject2(2, 1, new AffineTransform(2, 0, 0, 2, 0, 0)));
        spriteTags.add(new ShowFrame());
        spriteTags.add(new ShowFrame());
        spriteTags.add(new End());
        swf.writeTag(new DefineSprite(3, 2, spriteTags));
        Vector<ButtonRecord> layers = new Vector<ButtonRecord>();
        layers.add(new ButtonRecord(false, false, false, true, 1, 1, new AffineTransform()));
        layers.add(new ButtonRecord(true, true, true, false, 2, 2, new AffineTransform()));
        Vector<ButtonCondAction> conds = new Vector<ButtonCondAction>();
        conds.add(new ButtonCondAction(0x08, actions(new SWFAction.Play())));
        swf.writeTag(new DefineButton2(4, false, layers, conds));
        SWFShape glyph = square(1, 0);
        swf.writeTag(new DefineFont2(5, false, false, false, true, false, false, 1, "Test Sans",
                new SWFShape[] {glyph, glyph}, new int[] {'A', 'B'}, 800, 200, 0,
                new short[] {600, 700}, new Rectangle2D[] {new Rectangle2D.Double(0, 0, 500, 800),
                        new Rectangle2D.Double(0, 0, 600, 800)}, new DefineFont2.KerningRecord[0]));
        swf.writeTag(new TextTag());
        int[] samples = new int[2000];
        for (int i = 0; i < samples.length; i++)
            samples[i] = (i * 7) & 0xff;
        swf.writeTag(new DefineSound(9, 3, 1, 1, false, 1000, samples));
        swf.writeTag(new StartSound(9, new SoundInfo(false, false, 0, 0, 2, null)));
        swf.writeTag(new PlaceObject2(6, 4, new AffineTransform()));
        swf.writeTag(new PlaceObject2(1, 1, new AffineTransform(1, 0, 0, 1, 400, 200)));
        swf.writeTag(new PlaceObject2(false, 2, 3, new AffineTransform(), null, -1, "clip", 0));
        swf.writeTag(new PlaceObject2(4, 3, new AffineTransform()));
        swf.writeTag(new FrameLabel("start"));
        swf.writeTag(new DoAction(actions(new SWFAction.Stop())));
        swf.writeTag(new ShowFrame());
        swf.writeTag(new RemoveObject2(1));
        swf.writeTag(new ShowFrame());
        swf.writeTag(new End());
        swf.close();
    }

    /** DefineText 6: "AB" in font 5, green, 12 px high, written field by field. */
    private static class TextTag extends DefineText {
        TextTag() {
            super(6, new Rectangle2D.Double(0, 0, 30, 20), new AffineTransform(), new Vector<DefineText.Record>());
        }

        public void write(int tagID, SWFOutputStream swf) throws IOException {
            swf.writeUnsignedShort(6);
            swf.writeRect(bounds);
            swf.writeMatrix(matrix);
            swf.writeUnsignedByte(1);
            swf.writeUnsignedByte(9);
            swf.writeUnsignedByte(0x8e);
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

    @Test
    public void swfToRvmlToSwfToRvmlGivesTheSameRvml() throws Exception {
        File dir = newDir();
        String repositoryKey = "kinesis.flash.repository.directory";
        String repository = Configuration.getInstance().properties.getProperty(repositoryKey);
        File first = new File(dir, "a");
        File second = new File(dir, "b");
        first.mkdir();
        second.mkdir();
        File swf = new File(first, "movie.swf");
        File rvml = new File(first, "movie.rvml");
        File swf2 = new File(second, "movie.swf");
        File rvml2 = new File(second, "movie.rvml");
        writeMovie(swf);

        // each SWF gets its own media repository, so the stored media keep their names
        try {
            Configuration.getInstance().properties.setProperty(repositoryKey, first.getPath());
            KineticFusion.main(new String[] {"processfile", "toXML", swf.getPath(), rvml.getPath()});
            writeSwf(rvml, swf2);
            Configuration.getInstance().properties.setProperty(repositoryKey, second.getPath());
            KineticFusion.main(new String[] {"processfile", "toXML", swf2.getPath(), rvml2.getPath()});
        } finally {
            if (repository == null)
                Configuration.getInstance().properties.remove(repositoryKey);
            else
                Configuration.getInstance().properties.setProperty(repositoryKey, repository);
        }

        String before = new String(Files.readAllBytes(rvml.toPath()), "UTF-8");
        String after = new String(Files.readAllBytes(rvml2.toPath()), "UTF-8");
        assertTrue(before, before.contains("<MovieClip") && before.contains("<Button")
                && before.contains("LinearGradient") && before.contains("<Remove"));
        assertTrue(before, before.contains("<Text") && before.contains("<Font")
                && before.contains("<PlaceSound"));
        assertEquals(before, after.replace(second.getPath(), first.getPath()));
    }
}
