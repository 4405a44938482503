/*
 * SAX filter that takes Path, Polyline and Polygon elements out of the event stream, parses their
 * d or points attribute, and sends the resulting path events to the handler. Element names match
 * without regard to case, and every other element goes on unchanged to the next handler. One
 * SvgPathProcessor is created on first use and reloaded for each later element. When a parse
 * fails, its errors are gathered into one SAXParseException, with source lines and the XML
 * position, and thrown.
 */
package com.talvara;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.XMLFilterImpl;

  /**
   * This filter provides support for the Path, Polyline, and Polygon Tags.
   *
   * They are parsed using SvgPathProcessor. The events the processor
   * generates are sent to a supplied SvgPathHandler object.
   */

  public class SvgPathFilter extends XMLFilterImpl  {

    private static final String newline;

    /**
     * Logger for this filter.
     */
    static Logger2 log;

    static Class classRef;

    static {
    if (classRef == null) {
        try {
        classRef = Class.forName("com.talvara.SvgPathFilter");
        } catch (ClassNotFoundException x) {
        throw new NoClassDefFoundError(x.getMessage());
        }
    }
    log = LogFactory2.getLog(classRef.getName());
    newline = Configuration.lineSeparator;
    }

    private SvgPathHandler handler;
    /**
     * When false, the namespace URI is dropped and the qualified name serves as the local name,
     * for parsers that give no local name without namespace processing.
     */
    private boolean useNamespaces = true;

    /**
     * A SvgPathProcessor object that does the Path parsing. Constructed on the first
     * path that is parsed and reused.
     */
    private SvgPathProcessor pathBuilder = null;
    /**
     * Set through setDocumentLocator; while it is null, messages say "Location unknown".
     */
    private Locator locator = null;

    /**
     * @param i An SvgPathHandler object that handles the events raised by the Path lexer
     */
    public SvgPathFilter (SvgPathHandler i) {
    handler = i;
    }

    @Override
    public void setDocumentLocator (Locator l) {
    locator = l;
    super.setDocumentLocator(l);
    }

    @Override
    public void startElement (String uri, String localName, String qualifiedName, Attributes attributes) throws SAXException {
    if (useNamespaces)
        dispatchStart(uri, localName, qualifiedName, attributes);
    else
        dispatchStart("", qualifiedName, qualifiedName, attributes);
    }

    @Override
    public void endElement (String uri, String localName, String qualifiedName) throws SAXException {
    if (useNamespaces)
        dispatchEnd(uri, localName, qualifiedName);
    else
        dispatchEnd("", qualifiedName, qualifiedName);
    }

    protected void dispatchStart (String uri, String localName, String qualifiedName, Attributes attributes) throws SAXException {
    // A matching element is consumed even when its attribute is missing; it then yields no path
    // events and is not forwarded.
    if (localName.equalsIgnoreCase("Path")) {
        String pathData = attributes.getValue("d");
        if (pathData != null) {
        addPath(pathData);
        }
    } else if (localName.equalsIgnoreCase("Polyline")) {
        String pathData = attributes.getValue("points");
        if (pathData != null) {
        addPolyline(pathData);
        }
    } else if (localName.equalsIgnoreCase("Polygon")) {
        String pathData = attributes.getValue("points");
        if (pathData != null) {
        addPolygon(pathData);
        }
    } else {
        super.startElement(uri, localName, qualifiedName, attributes);
    }
    }

    protected void dispatchEnd (String uri, String localName, String qualifiedName) throws  SAXException {
    // Matching end tags are dropped as well, so downstream sees neither tag of a consumed element,
    // while elements nested inside it are still forwarded.
    if (!(localName.equalsIgnoreCase("Path") ||
          localName.equalsIgnoreCase("Polyline") ||
          localName.equalsIgnoreCase("Polygon"))) {
        super.endElement(uri, localName, qualifiedName);
    }
    }

    public void addPath(String script) throws SAXException {
    // A single SvgPathProcessor is reused; load swaps in the new script and its element name.
    if (pathBuilder == null) {
        pathBuilder = new SvgPathProcessor(script, "PathElement");
    } else {
        pathBuilder.load(script, "PathElement");
    }
    // A false result means the parse failed, and the processor's collected errors are turned into
    // one thrown exception.
    if (!pathBuilder.parsePath(handler)) {
        reportErrors(pathBuilder.getErrorHandler().getErrors(), script);
    }
    }

    public void addPolyline(String script) throws SAXException {
    if (pathBuilder == null) {
        pathBuilder = new SvgPathProcessor(script, "PolylineElement");
    } else {
        pathBuilder.load(script, "PolylineElement");
    }
    // Same flow as addPath, with the points attribute parsed as a polyline.
    if (!pathBuilder.parsePolyline(handler)) {
        reportErrors(pathBuilder.getErrorHandler().getErrors(), script);
    }
    }

    public void addPolygon(String script) throws SAXException {
    if (pathBuilder == null) {
        pathBuilder = new SvgPathProcessor(script, "PolygonElement");
    } else {
        pathBuilder.load(script, "PolygonElement");
    }
    // Same flow again, with the points parsed as a polygon.
    if (!pathBuilder.parsePolygon(handler)) {
        reportErrors(pathBuilder.getErrorHandler().getErrors(), script);
    }
    }

    /**
     * Builds one message that gives each error's script line, element name, line, column, message
     * and XML location, then passes it to error.
     */
    private void reportErrors (List errors, String script) throws SAXException {
        String line = null;

        int numLine = 0;

        LineNumberReader reader =
          new LineNumberReader(new StringReader(script));

        StringBuffer buf = new StringBuffer();

        for (Iterator i = errors.iterator();i.hasNext();) {

            SourceParseException pe = (SourceParseException)i.next();

            int l = pe.getLine();

            if (l != numLine) {
                line = readSourceLine(reader,l);

                numLine = l;
            }

            buf.append(newline).append(line).append(newline);
            buf.append("Element: ").append(pe.sourceName).append(", Line: ").append(pe.getLine()).append(", Col: ").append(pe.getColumn()).append(" Message: ").append(pe.getMessage()).append(newline).append(getLocationString());

        }

        // error always throws, so this method never returns normally.
        error(new SAXParseException(new String(buf), locator));

    }

    /**
     * Reads ahead until the reader's line number reaches l and returns the last line read; from a
     * fresh reader with l = 3 and separated lines, it reads three lines and returns the third.
     */
    private String readSourceLine(LineNumberReader r,int l)
    {
        String ret = null;

        try
        {

            while ((r.getLineNumber() < l)  && ((ret = r.readLine()) != null ));

            // Input that runs out before line l yields the text "<EOF>".
            if (ret == null && r.getLineNumber() < l) ret =  "<EOF>";

        } catch (IOException i) {
            // After an IOException, the line last read, or null, is returned.
            log.warn("IOException when trying to retrieve source line", i);

        }

        return ret;
    }

    /**
     * Gives the XML document position of the current event, so it points at the element and not
     * into the script.
     */
    protected String getLocationString () {
    if (locator != null) {
        StringBuffer buf = new StringBuffer(newline);
        return buf.
        append("Location: Line ").
        append(locator.getLineNumber()).
        append(", Column ").
        append(locator.getColumnNumber()).toString();
    } else {
        return "Location unknown";
    }
    }

    /**
     * Overrides XMLFilterImpl's forwarding to a registered ErrorHandler, so errors from
     * reportErrors, and from a parser using this filter as its error handler, are always thrown.
     */
    public void error (SAXParseException e) throws SAXException {
    throw e;
    }

    /**
     * Fatal errors are likewise thrown directly.
     */
    public void fatalError (SAXParseException e) throws SAXException {
    throw e;
    }

    /**
     * Call this before parsing; it decides how every later start and end element name is read.
     */
    public void setUseNamespaces (boolean b) {
    useNamespaces = b;
    }

}
