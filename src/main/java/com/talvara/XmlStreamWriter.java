package com.talvara;

import java.io.IOException;
import java.io.NotActiveException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Streams XML text to a writer, keeping at most one start tag open so that an element with no
 * content can still be closed as an empty tag.
 */
public class XmlStreamWriter {
    static Logger2 log = LogFactory2.getLog(XmlStreamWriter.class);

    private static final String newline = Configuration.lineSeparator;
    /**
     * Tab strings indexed by nesting depth and built once. Index n holds n tabs, so valid depths
     * run from 0 to 31.
     */
    protected static final String[] INDENTS = new String[32];

    static {
        INDENTS[0] = "";
        for (int i = 1; i < INDENTS.length; i++)
            INDENTS[i] = INDENTS[i - 1] + "\t";
    }

    protected Writer writer;

    /* Encoding for output. */
    protected String encoding = "UTF-8";

    /* Escape high character entities when true. */
    protected boolean escapeHighChars
                         = Configuration.getInstance().isUnicodeEntities();

    /* Whether the last start tag is still waiting for its closing '>'. */
    protected boolean startTagOpen = false;
    protected boolean textEscaping = true;
    protected boolean textWritten = false;
    protected int depth = 0; // current number of nested tags

    public XmlStreamWriter(final OutputStream outStream,
                           String encoding) throws IOException {
        super();

        // Checked before any writer is built, so a null stream fails here with an IOException.
        if (outStream == null)
            throw new NotActiveException("OutStream in XMLStreamWriter " +
                                         "cannot be null");

        // An unsupported encoding name falls back to a UTF-8 writer, and the recorded encoding
        // becomes "UTF-8".
        try {
            writer = new PrintWriter(
                        new OutputStreamWriter(outStream, encoding));
        } catch (UnsupportedEncodingException e) {
            log.warn("Encoding constant " + encoding + " Unsupported. " +
                     "Defaulting to standard encoding.");
            encoding = "UTF-8";
            writer = new PrintWriter(new OutputStreamWriter(outStream, encoding));
        }
        // Assigned after the try so that the fallback name set in the catch is the one the prolog
        // declares.
        this.encoding = encoding;
    }

    /**
     * This method orchestrates the writing the XML
     * prolog.
     *
     * If no validating XML document is wanted then:
     * <?xml version="1.0" encoding="UTF-X" standalone="yes" ?>
     * followed by the DOCTYPE declaration inside a comment.
     *
     * If a validating XML document is wanted then:
     * <?xml version="1.0" encoding="UTF-X" standalone="no" ?> and
     * <!DOCTYPE Movie SYSTEM 'XXX'>
     *
     *  Where UTF-X is the writer's encoding
     *  and XXX is the configured dtd location.
     *
     * @throws IOException Thrown if there is a problem.
     */
    public void writeProlog() throws IOException {
        // Both settings are read on each call, so a configuration change affects the next prolog
        // written.
        boolean validatingStream =
               Configuration.getInstance().isOutputValidatingXml();
        String DTDLocation = Configuration.getInstance().getDtdLocation();
        if (!validatingStream) {
            writer.write("<?xml version=\"1.0\" encoding=\"" +
                         encoding + "\" standalone=\"yes\" ?>" + newline);
            writer.write("<!-- <!DOCTYPE Movie SYSTEM '" +
                         DTDLocation + "'> -->" + newline);
        } else {
            writer.write("<?xml version=\"1.0\" encoding=\"" +
                         encoding + "\" standalone=\"no\" ?>" + newline);
            writer.write("<!DOCTYPE Movie SYSTEM '" +
                         DTDLocation + "'>" + newline);
        }
    }

    /**
     * The writers wrapped in the constructor buffer their output, so nothing is guaranteed to
     * reach the stream until this is called.
     */
    public void flush() throws IOException {
        writer.flush();
    }

    /**
     * Finish off tag with an endchar and a newline
     * If needed.
     *
     * @throws IOException Triggered by the the writer.
     */
    protected void finishStartTag() throws IOException {
        closeStartTag(true);
    }

    /**
     * Finish off tag with an endchar and, if requested, a newline
     * If needed.
     *
     * @throws IOException Triggered by the the writer.
     */
    protected void closeStartTag(boolean newLine) throws IOException {
        // Does nothing when no start tag is open, so callers may call it unconditionally.
        if (!startTagOpen) {
            return;
        } else if (newLine) {
            writer.write(">" + newline);
        } else {
            writer.write(">");
        }
        startTagOpen = false;
    }

    /**
     * Escape XML attribute string.
     *
     * This method escapes any invalid XML character for use in an
     * attribute value.
     *
     * @param txt The String data to be escaped.
     * @return StringBuffer An escaped String.
     */
    protected StringBuffer escapeAttribute(final char[] txt) {
        // Tab, newline and carriage return become character references because attribute-value
        // normalisation in XML would otherwise turn them into spaces.
        StringBuffer outBuf = new StringBuffer();
        for (int i = 0; i < txt.length; i++) {
            final char nextChar = txt[i];
            switch (nextChar) {
            case '\n':  // newline
                outBuf.append("&#x0a;");
                break;
            case '\t':  // tab
                outBuf.append("&#x09;");
                break;
            case '\r':  // carriage return
                outBuf.append("&#x0d;");
                break;
            case '>':
                outBuf.append("&gt;");
                break;
            case '<':
                outBuf.append("&lt;");
                break;
            case '\'':
                outBuf.append("&apos;");
                break;
            case '"':
                outBuf.append("&quot;");
                break;
            case '&':
                outBuf.append("&amp;");
                break;
            case 0x7f: // DELETE char
                outBuf.append("&#x7f;");
                break;
            case 0xFFFE: // ISO10646 non-printable character
                outBuf.append("&#xffffe;");
                break;
            case 0xFFFF: // ISO10646 non-printable character
                outBuf.append("&#xfffff;");
                break;
            default:
                // Characters above 0x7F become decimal references only when escapeHighChars is
                // set. For example, 'é' (233) becomes "&#233;", and a surrogate pair one reference
                // to its code point.
                if (nextChar > 0x007f && escapeHighChars) {
                    final int codePoint = Character.codePointAt(txt, i);
                    i += Character.charCount(codePoint) - 1;
                    outBuf.append("&#").append(Integer.toString(codePoint))
                        .append(";");
                } else
                    outBuf.append(nextChar);
                break;
            }
        }
        return outBuf;
    }

    /**
     * Escape XMLText string.
     *
     * This method escapes any invalid XML character for use in
     * element text.
     *
     * @param txt The String data to be escaped.
     * @return StringBuffer An escaped String.
     */
    protected StringBuffer escapeText(final char[] txt) {
        // Same rules as escapeAttribute, except that newline, tab and carriage return pass through
        // unchanged, since element text keeps them.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < txt.length; i++) {
            final char nextChar = txt[i];
            switch (nextChar) {
            case '>':
                sb.append("&gt;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '\'':
                sb.append("&apos;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case 0x7f: // DELETE char
                sb.append("&#x7f;");
                break;
            case 0xFFFE: // ISO10646 non-printable character
                sb.append("&#xffffe;");
                break;
            case 0xFFFF: // ISO10646 non-printable character
                sb.append("&#xfffff;");
                break;
            default:
                if (nextChar > 0x007f && escapeHighChars) {
                    final int codePoint = Character.codePointAt(txt, i);
                    i += Character.charCount(codePoint) - 1;
                    sb.append("&#").append(Integer.toString(codePoint))
                        .append(";");
                } else
                    sb.append(nextChar);
                break;
            }
        }
        return sb;
    }

    /**
     * Write a new XML element start tag, leaving it open so that it can
     * later be closed with '>' or '/>'.
     *
     * @param name The element name.
     * @param attributes A list of key-value attribute pairs
     * @throws IOException The writer.
     */
    public void writeStartElement(final String name, final String[] attributes)
        throws IOException {
        // An open parent tag is finished with '>' and a newline before the child begins, so the
        // child starts on its own line.
        finishStartTag();
        startTagOpen = true;
        // The indent uses the depth before the increment. A top-level element gets no tabs and its
        // children get one.
        writeIndent();
        depth++;
        StringBuffer buf = new StringBuffer();
        buf.append('<').append(name);
        if (attributes != null) {
            final int sz = attributes.length;
            // Entries alternate key and value, so the array must have even length. A pair with a
            // null key or null value is skipped.
            for (int i = 0; i < sz; i += 2) {
                final String key = attributes[i];
                final String value = attributes[i + 1];
                if ((key != null) && (value != null)) {
                    // Values are quoted with apostrophes, and escapeAttribute turns any apostrophe
                    // inside a value into &apos;.
                    buf.append(' ').append(key).append("='");
                    buf.append(escapeAttribute(value.toCharArray())).append('\'');
                }
            }
        }
        // The tag is left without its '>' so that writeEndElement can still close it as an empty
        // element.
        writer.write(buf.toString());
    }

    /**
     * Close off xml tag. If the start tag is still open it is closed with
     * the /> ending, otherwise an end tag is written.
     *
     * @param name The element to safely close.
     * @throws IOException The writer.
     */
    public void writeEndElement(final String name) throws IOException {
        // Decremented first so that the end tag's indent matches its start tag.
        depth--;
        // Nothing was written since the start tag, so the element collapses to "<name />".
        if (startTagOpen)
            writer.write(" />" + newline);
        else {
            // After text, the end tag follows on the same line without an indent. The flag is then
            // reset for the next element.
            if (textWritten)
                textWritten = false;
            else
                writeIndent();
            writer.write("</" + name + ">" + newline);
        }
        startTagOpen = false;
    }

    /**
     * Write a string value to the stream, escaped unless inside CDATA.
     *
     * @param value The String data to write.
     * @throws IOException The writer.
     */
    public void writeText(String value) throws IOException {
        // Text closes the open start tag without a newline, so the content follows '>' directly.
        textWritten = true;
        closeStartTag(false);

        // Escaping is off between writeCdataStart and writeCdataEnd. Raw text written there must
        // not contain "]]>".
        if (textEscaping)
            writer.write(escapeText(value.toCharArray()).toString());
        else
            writer.write(value);
    }

    /**
     * Generate the whitespace indent for the current depth.
     */
    protected void writeIndent() throws IOException {
        writer.write(INDENTS[depth]);
    }

    /**
     * Turns escaping off until writeCdataEnd. Any open start tag is closed first so that the
     * section lands inside its element.
     */
    public void writeCdataStart() throws IOException {
        textEscaping = false;
        closeStartTag(false);
        writer.write("<![CDATA[");
    }

    /**
     * Restores escaping for text written after the section.
     */
    public void writeCdataEnd() throws IOException {
        textEscaping = true;
        writer.write("]]>");
    }
}
