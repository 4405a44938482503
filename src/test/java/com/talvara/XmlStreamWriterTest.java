/*
 * Checks the XML writer's output text exactly: escaping in attributes and in text, one tab of
 * indent per level, a line separator after each element, CDATA, both prologs and the encoding
 * fallback. It also checks the end-without-start error of XmlWriterBase and the colour name table.
 * Tests that change Configuration settings go through set, and restore undoes those changes after
 * each test.
 */
package com.talvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class XmlStreamWriterTest {
    /**
     * The separator the writer puts after each element, taken from Configuration so the expected
     * text matches on any platform.
     */
    private static final String NL = Configuration.lineSeparator;

    @Test
    public void attributesAndTextAreEscapedAndHighCharsBecomeEntities() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlStreamWriter w = new XmlStreamWriter(out, "UTF-8");
        // Attributes are name and value pairs; the pair with a null value is left out. A newline
        // is written as &#x0a; in an attribute but kept as is in text. The surrogate pair becomes
        // one entity for code point 0x1F600, which is 128512, and an element with no content is
        // written as "<Empty />".
        w.writeStartElement("Movie", new String[] {"title", "a<b>'c\"&\n\u00e9\uD83D\uDE00", "skipped", null});
        w.writeStartElement("Desc", null);
        w.writeText("x<y & 'z'\n\u00e9\uD83D\uDE00");
        w.writeEndElement("Desc");
        w.writeStartElement("Empty", null);
        w.writeEndElement("Empty");
        w.writeEndElement("Movie");
        w.flush();
        assertEquals("<Movie title='a&lt;b&gt;&apos;c&quot;&amp;&#x0a;&#233;&#128512;'>" + NL
                + "\t<Desc>x&lt;y &amp; &apos;z&apos;\n&#233;&#128512;</Desc>" + NL
                + "\t<Empty />" + NL
                + "</Movie>" + NL, out.toString("UTF-8"));
    }

    /** The settings changed by a test, with their former values ("" for none). */
    private final Properties saved = new Properties();

    /** Changes a setting for the duration of the test. */
    private void set(String key, String value) {
        // The former value is saved only on the first change, so a key set twice is still restored
        // to its value from before the test. "" stands for no value, and restore removes such
        // keys.
        Properties p = Configuration.getInstance().properties;
        if (!saved.containsKey(key))
            saved.put(key, p.containsKey(key) ? p.getProperty(key) : "");
        p.setProperty(key, value);
    }

    @After
    public void restore() {
        Properties p = Configuration.getInstance().properties;
        for (String key : saved.stringPropertyNames()) {
            if (saved.getProperty(key).length() == 0)
                p.remove(key);
            else
                p.setProperty(key, saved.getProperty(key));
        }
    }

    @Test
    public void withoutUnicodeEntitiesHighCharsAreWrittenInTheEncoding() throws Exception {
        set("kinesis.xml.unicodeEntities", "false");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With entities off, é is written as its single ISO-8859-1 byte.
        XmlStreamWriter w = new XmlStreamWriter(out, "ISO-8859-1");
        w.writeStartElement("T", null);
        w.writeText("\u00e9");
        w.writeEndElement("T");
        w.flush();
        assertEquals("<T>\u00e9</T>" + NL, out.toString("ISO-8859-1"));
    }

    @Test
    public void cdataTextIsNotEscaped() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlStreamWriter w = new XmlStreamWriter(out, "UTF-8");
        // Inside CDATA, < and && are written as is, and no line break or indent is added within
        // the element.
        w.writeStartElement("FrameActions", null);
        w.writeCdataStart();
        w.writeText("if (a < b && c) {}");
        w.writeCdataEnd();
        w.writeEndElement("FrameActions");
        w.flush();
        assertEquals("<FrameActions><![CDATA[if (a < b && c) {}]]></FrameActions>" + NL, out.toString("UTF-8"));
    }

    @Test
    public void theProlog() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlStreamWriter w = new XmlStreamWriter(out, "UTF-8");
        // By default the prolog says standalone="yes" and writes the DOCTYPE only inside a
        // comment.
        w.writeProlog();
        w.flush();
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>" + NL
                + "<!-- <!DOCTYPE Movie SYSTEM 'dtd/RVML.dtd'> -->" + NL, out.toString("UTF-8"));
    }

    @Test
    public void aValidatingPrologRefersToTheDtd() throws Exception {
        set("kinesis.xml.outputValidatingXML", "true");
        set("kinesis.xml.dtdLocation", "http://example.org/RVML.dtd");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlStreamWriter w = new XmlStreamWriter(out, "UTF-8");
        w.writeProlog();
        w.flush();
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>" + NL
                + "<!DOCTYPE Movie SYSTEM 'http://example.org/RVML.dtd'>" + NL, out.toString("UTF-8"));
    }

    @Test
    public void anUnknownEncodingFallsBackToUtf8() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An unknown encoding name falls back to UTF-8, and the declaration names UTF-8.
        XmlStreamWriter w = new XmlStreamWriter(out, "NO-SUCH-ENCODING");
        w.writeProlog();
        w.flush();
        assertEquals(true, out.toString("UTF-8").startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""));
    }

    @Test
    public void anEndWithoutAStartIsRefused() throws Exception {
        // An empty anonymous subclass is enough to call writeEndElement with nothing open, which
        // must throw an IOException with this message.
        XmlWriterBase base = new XmlWriterBase(new XmlStreamWriter(new ByteArrayOutputStream(), "UTF-8")) {};
        try {
            base.writeEndElement();
            fail();
        } catch (IOException expected) {
            assertEquals("Ending XML element without start", expected.getMessage());
        }
    }

    @Test
    public void colorNames() {
        // nameOf gives null for a colour with no name. parseColor ignores case, accepts the "gray"
        // spelling and gives null for an unknown name.
        ColorNames names = ColorNames.getInstance();
        assertEquals("orange", names.nameOf(new RgbColor(255, 165, 0)));
        // values with a gray and a grey spelling report the grey one
        assertEquals("darkgrey", names.nameOf(new RgbColor(169, 169, 169)));
        assertNull(names.nameOf(new RgbColor(1, 2, 3)));
        RgbColor parsed = names.parseColor("DarkGray");
        assertEquals(169, parsed.getRed());
        assertEquals(169, parsed.getGreen());
        assertEquals(169, parsed.getBlue());
        assertNull(names.parseColor("nosuchcolour"));
    }
}
