package com.talvara;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The rules the RVML reader rests on: an RVML movie is written to SWF behind the licence check,
 * as the engine writes it, and the SWF decoded back to RVML by the engine.
 */
public class RvmlReaderTest {

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Movie version=\"6\" width=\"200\" height=\"100\" rate=\"12\" backgroundColor=\"white\""
            + " compressed=\"No\" xmlns=\"http://www.kineticfusion.org/RVML/1.0\">\n<Definitions>\n";

    private static String roundTrip(String rvml) throws Exception {
        String key = "kinesis.flash.repository.directory";
        String old = Configuration.getInstance().properties.getProperty(key);
        File dir = Files.createTempDirectory("rvmlreader").toFile();
        dir.deleteOnExit();
        try {
            Configuration.getInstance().properties.setProperty(key, dir.getPath());
            ByteArrayOutputStream swf = new ByteArrayOutputStream();
            RvmlToSwfTest.writeSwf("movie.rvml", new ByteArrayInputStream(rvml.getBytes("UTF-8")), swf);
            ByteArrayOutputStream back = new ByteArrayOutputStream();
            assertTrue(new MovieCodec().decode("movie.swf",
                    new ByteArrayInputStream(swf.toByteArray()), back));
            return back.toString("UTF-8");
        } finally {
            if (old == null)
                Configuration.getInstance().properties.remove(key);
            else
                Configuration.getInstance().properties.setProperty(key, old);
        }
    }

    private static void assertHas(String rvml, String part) {
        assertTrue(part + " not in\n" + rvml, rvml.replaceAll("\\s+", " ").contains(part));
    }

    /**
     * A morph shape's style pairs give the start style to the start shape and the end style to
     * the end shape; place commands keep their matrix (degrees, pixels), colour transform, clip
     * actions and ratio; init clip actions and exports go to their symbol.
     */
    @Test
    public void morphPairsCommandsInitClipsAndExportsComeBack() throws Exception {
        String rvml = roundTrip(HEAD
                + "<MorphShape id=\"m\">"
                + "<CommonFillStyles><FillStylePair><ColorFill index=\"1\" color=\"red\"/>"
                + "<ColorFill index=\"1\" color=\"blue\" opacity=\"0.5\"/></FillStylePair></CommonFillStyles>"
                + "<CommonLineStyles><LineStylePair><LineStyle index=\"1\" width=\"1.0\" color=\"black\"/>"
                + "<LineStyle index=\"1\" width=\"3.0\" color=\"lime\"/></LineStylePair></CommonLineStyles>"
                + "<FromShape bounds=\"bounds(0.0, 0.0, 10.0, 10.0)\"><Edges><SetStyle line=\"1\" mainFill=\"1\"/>"
                + "<Move x=\"0.0\" y=\"0.0\"/><Line x=\"10.0\" y=\"0.0\"/><Line x=\"0.0\" y=\"0.0\"/></Edges></FromShape>"
                + "<ToShape bounds=\"bounds(0.0, 0.0, 20.0, 20.0)\"><Edges><Move x=\"0.0\" y=\"0.0\"/>"
                + "<Line x=\"20.0\" y=\"0.0\"/><Line x=\"0.0\" y=\"0.0\"/></Edges></ToShape></MorphShape>\n"
                + "<Shape id=\"box\" bounds=\"bounds(0.0, 0.0, 10.0, 10.0)\"><FillStyles><ColorFill index=\"1\" color=\"red\"/>"
                + "</FillStyles><LineStyles/><Edges><SetStyle mainFill=\"1\"/><Move x=\"0.0\" y=\"0.0\"/>"
                + "<Line x=\"10.0\" y=\"10.0\"/></Edges></Shape>\n"
                + "<MovieClip id=\"clip\"><Timeline frameCount=\"1\"><Frame frameNo=\"1\"><Place name=\"box\" depth=\"1\"/>"
                + "</Frame></Timeline></MovieClip>\n"
                + "</Definitions>\n"
                + "<ExportSymbols><ExportSymbol name=\"clip\" exportName=\"Clip\"/></ExportSymbols>\n"
                + "<InitClipActions><InitClip name=\"clip\">\ntrace(\"init\");\n</InitClip></InitClipActions>\n"
                + "<Timeline frameCount=\"2\">\n"
                + "<Frame frameNo=\"1\"><Place name=\"m\" depth=\"1\" ratio=\"0\"/>"
                + "<Place name=\"clip\" depth=\"2\" instanceName=\"c\">"
                + "<Transform rotate=\"90.0\" scale=\"2.0\" translateX=\"10.0\" translateY=\"5.0\"/>"
                + "<RGBAColorTransform multAlpha=\"0.5\" addRed=\"10\"/>"
                + "<MovieClipActions>\nonClipEvent(load) {\n    stop();\n}\n</MovieClipActions></Place></Frame>\n"
                + "<Frame frameNo=\"2\"><Alter name=\"m\" depth=\"1\" ratio=\"32768\"/></Frame>\n"
                + "</Timeline>\n</Movie>\n");
        assertHas(rvml, "<FillStylePair> <ColorFill index='1' color='red' />"
                + " <ColorFill index='1' color='blue' opacity='0.502' /> </FillStylePair>");
        assertHas(rvml, "<LineStyle index='1' width='1.0' color='black' />"
                + " <LineStyle index='1' width='3.0' color='lime' />");
        assertHas(rvml, "<ToShape bounds='bounds(0.0, 0.0, 20.0, 20.0)'> <Edges> <Move x='0.0' y='0.0' />"
                + " <Line x='20.0' y='0.0' />");
        assertHas(rvml, "<Transform rotate='90.0' scale='2.0' translateX='10.0' translateY='5.0' />"
                + " <RGBAColorTransform multAlpha='0.5' addRed='10' />");
        assertHas(rvml, "onClipEvent(load) { stop(); }");
        assertHas(rvml, "<Alter name='Main.MorphShape_1' depth='1' ratio='32768'");
        assertHas(rvml, "<ExportSymbol name='Clip' exportName='Clip' />");
        assertHas(rvml, "<InitClip name='Clip'><![CDATA[ trace(\"init\");");
    }

    /**
     * A gradient stop without a colour is left out of the written gradient and of its count, in a
     * shape and in a morph shape's pair, so the styles after it read back whole.
     */
    @Test
    public void gradientStopsWithoutAColourAreLeftOut() throws Exception {
        String gradient = "<LinearGradient index=\"1\"><Stop offset=\"0\" color=\"red\"/><Stop offset=\"50\"/>"
                + "<Stop offset=\"100\" color=\"blue\"/></LinearGradient>";
        String edges = "<Move x=\"0.0\" y=\"0.0\"/><Line x=\"10.0\" y=\"0.0\"/><Line x=\"0.0\" y=\"0.0\"/></Edges>";
        String rvml = roundTrip(HEAD
                + "<Shape id=\"g\" bounds=\"bounds(0.0, 0.0, 10.0, 10.0)\"><FillStyles>" + gradient
                + "<ColorFill index=\"2\" color=\"lime\"/></FillStyles><LineStyles/><Edges><SetStyle mainFill=\"2\"/>"
                + edges + "</Shape>\n"
                + "<MorphShape id=\"m\"><CommonFillStyles><FillStylePair>" + gradient + gradient
                + "</FillStylePair></CommonFillStyles><CommonLineStyles><LineStylePair>"
                + "<LineStyle index=\"1\" width=\"1.0\" color=\"black\"/><LineStyle index=\"1\" width=\"3.0\""
                + " color=\"lime\"/></LineStylePair></CommonLineStyles>"
                + "<FromShape bounds=\"bounds(0.0, 0.0, 10.0, 10.0)\"><Edges><SetStyle line=\"1\" mainFill=\"1\"/>" + edges
                + "</FromShape><ToShape bounds=\"bounds(0.0, 0.0, 10.0, 10.0)\"><Edges>" + edges + "</ToShape></MorphShape>\n"
                + "</Definitions>\n<Timeline frameCount=\"1\"><Frame frameNo=\"1\">"
                + "<Place name=\"g\" depth=\"1\"/><Place name=\"m\" depth=\"2\" ratio=\"0\"/></Frame></Timeline>\n</Movie>\n");
        String stops = "<Stop offset='0.0' color='red' /> <Stop offset='100.0' color='blue' /> </LinearGradient>";
        assertHas(rvml, stops + " <ColorFill index='2' color='lime' /> </FillStyles>");
        assertHas(rvml, "<FillStylePair> <LinearGradient index='1' x='-819.2' y='-819.2' length='1638.4' rotate='0.0'> "
                + stops + " <LinearGradient index='1'");
        assertHas(rvml, stops + " </FillStylePair>");
        assertHas(rvml, "<LineStyle index='1' width='3.0' color='lime' /> </LineStylePair>");
    }

    /**
     * A Path element is drawn into the shape's edges; its arc runs from the pen to the end point
     * on the side the sweep flag gives (1: the positive angle direction, below this chord).
     */
    @Test
    public void svgPathArcsFollowTheSweepFlag() throws Exception {
        String shapes = "<Shape id=\"below\" bounds=\"bounds(0.0, 0.0, 50.0, 50.0)\"><FillStyles>"
                + "<ColorFill index=\"1\" color=\"red\"/></FillStyles><LineStyles/><Edges><SetStyle mainFill=\"1\"/>"
                + "<Path d=\"M 50 50 A 25 25 0 0 1 0 0 z\"/></Edges></Shape>\n"
                + "<Shape id=\"above\" bounds=\"bounds(0.0, 0.0, 50.0, 50.0)\"><FillStyles>"
                + "<ColorFill index=\"1\" color=\"red\"/></FillStyles><LineStyles/><Edges><SetStyle mainFill=\"1\"/>"
                + "<Path d=\"M 50 50 A 25 25 0 0 0 0 0 h 10 v 10 z\"/></Edges></Shape>\n";
        String rvml = roundTrip(HEAD + shapes + "</Definitions>\n<Timeline frameCount=\"1\"><Frame frameNo=\"1\">"
                + "<Place name=\"below\" depth=\"1\"/><Place name=\"above\" depth=\"2\"/></Frame></Timeline>\n</Movie>\n");
        // the half circle through (0, 50) and back up to the start, then the close
        assertHas(rvml, "<Move x='50.0' y='50.0' /> <SetStyle mainFill='1' /> <Curve x='25.0' y='60.35'"
                + " cx='39.65' cy='60.35' /> <Curve x='0.0' y='50.0' cx='10.35' cy='60.35' />");
        assertHas(rvml, "<Curve x='0.0' y='0.0' cx='-10.35' cy='10.35' /> <Line x='50.0' y='50.0' />");
        // the other way round: through (50, 0), then the relative lines
        assertHas(rvml, "<Curve x='60.35' y='25.0' cx='60.35' cy='39.65' /> <Curve x='50.0' y='0.0'");
        assertHas(rvml, "<Line x='10.0' y='0.0' /> <Line x='10.0' y='10.0' /> <Line x='50.0' y='50.0' />");
    }

    /**
     * A cubic whose control lines are parallel, here a straight line, is written as one curve
     * with its control half way between the two controls.
     */
    @Test
    public void aCubicWithParallelControlLinesIsOneCurve() throws Exception {
        String rvml = roundTrip(HEAD + "<Shape id=\"s\" bounds=\"bounds(0.0, 0.0, 30.0, 30.0)\"><FillStyles>"
                + "<ColorFill index=\"1\" color=\"red\"/></FillStyles><LineStyles/><Edges><SetStyle mainFill=\"1\"/>"
                + "<Path d=\"M 0 0 C 10 10 20 20 30 30 z\"/></Edges></Shape>\n</Definitions>\n<Timeline frameCount=\"1\">"
                + "<Frame frameNo=\"1\"><Place name=\"s\" depth=\"1\"/></Frame></Timeline>\n</Movie>\n");
        assertHas(rvml, "<Curve x='30.0' y='30.0' cx='15.0' cy='15.0' /> <Line x='0.0' y='0.0' />");
    }
}
