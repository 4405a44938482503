/*
 * Builds a Movie from an RVML document as a SAX handler: read puts an SvgPathFilter between the
 * parser and this handler, so path elements reach PathInput and every other element reaches
 * startElement and endElement. Those dispatch to start and end, which fall through to startMedia
 * and endMedia for media, font and text elements. Elements hand data to each other through shared
 * fields: attributes of the open command, the matrix and colour transform, the shape being drawn,
 * and stacks of open timelines and symbols. The Movie element must open first, because most
 * branches use movie. Each symbol element pushes onto the symbols stack at its start and pops at
 * its end, keeping the editor's current object on the innermost open symbol.
 */
package com.talvara;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RVML document (as RvmlWriter writes it) into the movie model, on the state that MovieEditor
 * holds: the movie header, its definitions, the timelines with their commands and labels, the
 * ActionScript of frames, buttons, clips and init clips (compiled by the codec of the movie's
 * version), and the exports and imports. Path, Polyline and Polygon elements go through
 * SvgPathFilter into the shape being read.
 */
public class RvmlReader extends DefaultHandler {

    /**
     * Shared with PathInput, which logs arcs that cannot be drawn instead of failing.
     */
    protected static Logger2 log = LogFactory2.getLog(RvmlReader.class);

    /**
     * Gets the movie when the Movie element starts, receives Title and Desc for its current
     * object, and supplies the ActionScript context that compile uses.
     */
    protected MovieEditor editor = new MovieEditor();

    /**
     * Stays null until a Movie element starts; read throws if it is still null after parsing, and
     * endDocument then does nothing.
     */
    protected Movie movie;

    /**
     * Used as the parse's system id, in error messages, and as the default repository name.
     */
    protected String name;

    /**
     * Set by the parser before any element event; while it is null, line() gives -1.
     */
    protected Locator locator;

    /** Text of the element being read. */
    protected StringBuffer text = new StringBuffer();

    /** The RVML line of the start of the element whose text is read. */
    protected int textLine;

    /** The timelines being read, innermost last. */
    protected Stack timelines = new Stack();

    /** The symbols whose elements are open, innermost last (for Desc). */
    protected Stack symbols = new Stack();

    /** The shape whose styles or edges are read (the start or end shape of a morph). */
    protected ShapeDefinition shape;

    /**
     * Set when a MorphShape starts and cleared when it ends; FromShape, ToShape and the common
     * style pairs reach its two shapes through it.
     */
    protected MorphShape morph;

    /** Gradient being read: its attributes, then its stops. */
    protected Attributes gradient;
    /**
     * Kept parallel to stopColors: the Stop elements add one entry to each, so index i of both
     * lists describes the same stop.
     */
    protected List stopColors = new ArrayList();
    protected List stopRatios = new ArrayList();

    /** Matrix and colour transform read for the element that holds them. */
    protected TransformMatrix matrix;
    /**
     * Both reset to null when a Place, Replace, Alter or Layer starts, so a command without a
     * Transform or colour transform child does not reuse the previous command's values.
     */
    protected AlphaColorTransform colorTransform;

    /** The command (Place, Replace, Alter) or layer (Layer) or fill (ImageFill) being read. */
    protected Attributes command;
    /**
     * Compiled from a MovieClipActions child and passed to the Place or Replace command that holds
     * it; reset to null when each command starts.
     */
    protected List clipActions;

    /**
     * Button definition being read; ButtonActions and Layer elements add to its actions and
     * records.
     */
    protected ButtonDefinition button;
    /**
     * Indexed 0 roll out, 1 roll over, 2 press, 3 release; both arrays are replaced at each Button
     * start so sounds of an earlier button do not carry over.
     */
    protected Symbol[] buttonSounds = new Symbol[4];
    protected SoundInfo[] buttonEffects = new SoundInfo[4];
    /**
     * Index chosen when a button sound element starts; used at its end to store lastSoundInfo in
     * the same slot.
     */
    protected int buttonSound = -1;

    /** Sound info being read, its attributes and envelope. */
    protected Attributes soundInfo;
    /**
     * SoundEnvelope elements add points in document order; cleared when each SoundInfo starts.
     */
    protected List envelope = new ArrayList();
    /**
     * Built when a SoundInfo ends and reset to null when PlaceSound or a button sound starts, so
     * an element without SoundInfo passes null.
     */
    protected SoundInfo lastSoundInfo;

    /**
     * Collected from ExportSymbol elements and stored on the movie as one array when ExportSymbols
     * ends.
     */
    protected List exports = new ArrayList();

    /**
     * Name attribute of the open InitClip; its end uses it to find the symbol and to name the
     * script in errors.
     */
    protected String initClip;

    public RvmlReader(String name) {
        this.name = name;
    }

    /**
     * Reads the RVML document from in into a new movie. An ActionScript or document error is
     * thrown with its line in the message.
     */
    public static Movie read(String name, InputStream in) throws Exception {
        // One handler per document: all reading state lives in its fields.
        RvmlReader handler = new RvmlReader(name);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespaces on, the parser supplies local names; local() falls back to the qualified
        // name when it is empty.
        factory.setNamespaceAware(true);
        // Whether the DTD is checked comes from configuration; since error() rethrows, any
        // validity error ends the parse.
        factory.setValidating(Configuration.getInstance().isValidateXml());
        XMLReader reader = factory.newSAXParser().getXMLReader();
        // PathInput receives the path elements the filter takes out of the stream;
        // setContentHandler below makes the filter pass every other event on to this handler.
        SvgPathFilter filter = new SvgPathFilter(new PathInput(handler));
        filter.setParent(reader);
        filter.setContentHandler(handler);
        filter.setErrorHandler(handler);
        filter.setEntityResolver(handler);
        // The editor gets the filter rather than the bare parser, so any reading it starts also
        // goes through path handling.
        handler.editor.xmlReader = filter;
        InputSource source = new InputSource(in);
        // The system id lets the parser resolve relative references against name.
        source.setSystemId(name);
        try {
            filter.parse(source);
        } catch (SAXParseException x) {
            String message = "Error in " + name + " at line " + x.getLineNumber() + ", column "
                    + x.getColumnNumber() + ": " + x.getMessage();
            throw new SAXException(message, x);
        }
        if (handler.movie == null)
            throw new SAXException("No Movie element in " + name);
        return handler.movie;
    }

    /**
     * The RVML DTD named in a document is read from the configured DTD location.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        // Returning null lets the parser resolve any other entity itself.
        if (systemId == null || !systemId.endsWith("RVML.dtd"))
            return null;
        java.io.File dtd = new java.io.File(Configuration.getInstance().getDtdLocation());
        try {
            // When the configured DTD file is missing, null also leaves resolution to the parser.
            return dtd.exists() ? new InputSource(new java.io.FileInputStream(dtd)) : null;
        } catch (java.io.IOException x) {
            throw new SAXException("Cannot read the RVML DTD " + dtd, x);
        }
    }

    /**
     * A name that no element defined is reported: the SWF would refer to a symbol it lacks.
     */
    public void endDocument() {
        // Each symbol whose definition is still a NullSymbol at the end is logged as an error;
        // reading still returns the movie.
        if (movie == null)
            return;
        java.util.Iterator i = movie.getSymbolTable().getSymbols().iterator();
        while (i.hasNext()) {
            Symbol s = (Symbol) i.next();
            if (s.getDefinition() instanceof NullSymbol)
                log.error("Symbol used but not defined: "
                        + movie.getSymbolTable().getSymbolName(s));
        }
    }

    public Movie getMovie() {
        return movie;
    }

    public void setDocumentLocator(Locator l) {
        locator = l;
    }

    protected int line() {
        return locator != null ? locator.getLineNumber() : -1;
    }

    /**
     * Makes recoverable errors, such as DTD validity errors, fatal.
     */
    public void error(SAXParseException e) throws SAXException {
        throw e;
    }

    // ---- values

    protected static String local(String localName, String qName) {
        return localName != null && localName.length() > 0 ? localName : qName;
    }

    /**
     * An absent or blank value gives the default; other text goes to Double.parseDouble, so a
     * malformed number throws, and startElement or endElement reports it with the element's name
     * and position.
     */
    protected static double number(Attributes a, String key, double absent) {
        String v = a.getValue(key);
        return v == null || v.trim().length() == 0 ? absent : Double.parseDouble(v.trim());
    }

    /**
     * Rounds with Math.round, so "2.5" gives 3 and "-2.5" gives -2.
     */
    protected static int integer(Attributes a, String key, int absent) {
        String v = a.getValue(key);
        return v == null || v.trim().length() == 0 ? absent
                : (int) Math.round(Double.parseDouble(v.trim()));
    }

    /**
     * Only "yes" or "true" in any letter case count; absent or any other value is false.
     */
    protected static boolean yes(Attributes a, String key) {
        String v = a.getValue(key);
        return v != null && (v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true"));
    }

    /** "(a, b)" or "a, b" gives its items, trimmed; null gives none. */
    protected static String[] list(String v) {
        if (v == null)
            return new String[0];
        v = v.trim();
        int open = v.indexOf('(');
        if (open >= 0) {
            int close = v.lastIndexOf(')');
            // Everything between the first '(' and the last ')' is kept; with no ')' after it, the
            // rest of the text is kept, so "(1, 2" gives "1" and "2".
            v = v.substring(open + 1, close > open ? close : v.length());
        }
        if (v.trim().length() == 0)
            return new String[0];
        // Empty items stay: "1,,2" gives "1", "" and "2".
        String[] items = v.split(",");
        for (int i = 0; i < items.length; i++)
            items[i] = items[i].trim();
        return items;
    }

    /** "bounds(xmin, ymin, xmax, ymax)" in pixels. */
    protected static double[] bounds(String v) {
        // Fewer than four items give null; items after the fourth are ignored.
        String[] items = list(v);
        if (items.length < 4)
            return null;
        double[] b = new double[4];
        for (int i = 0; i < 4; i++)
            b[i] = Double.parseDouble(items[i]);
        return b;
    }

    /** A colour name or rgb(...) text, with its opacity (0..1) as alpha. */
    protected static RgbColor color(Attributes a, String key, String opacityKey) {
        String v = a.getValue(key);
        if (v == null)
            return null;
        // A named colour is copied into a new RgbColor, so setting alpha below changes only the
        // copy and not the instance ColorNames returned; other text goes to RgbColor.parse.
        RgbColor c = ColorNames.getInstance().parseColor(v.trim());
        if (c == null)
            c = RgbColor.parse(v);
        else
            c = new RgbColor(c.getRed(), c.getGreen(), c.getBlue());
        String opacity = a.getValue(opacityKey);
        if (opacity != null)
            c.setAlpha((int) Math.round(Double.parseDouble(opacity.trim()) * 255));
        return c;
    }

    protected Symbol symbol(String symbolName) {
        if (symbolName == null)
            return null;
        // A null name gives null rather than a lookup.
        return movie.getSymbolTable().getSymbolByName(symbolName);
    }

    /**
     * Defines the symbol under the element's id and makes it the innermost open symbol and the
     * editor's current object; every call needs a matching endSymbol when the element ends.
     * Embedded images, sounds and edit fields call it with a null definition first, and their end
     * handlers define the same id again with the built definition.
     */
    protected Symbol define(SymbolDefinition definition, Attributes a) {
        Symbol s = movie.getSymbolTable().defineNamedSymbol(definition, a.getValue("id"));
        symbols.push(s);
        editor.setCurrentObject(s);
        return s;
    }

    protected void endSymbol() {
        // Pops the symbol and makes the enclosing open symbol current again, or clears the current
        // object when none is open.
        symbols.pop();
        if (symbols.isEmpty())
            editor.clearCurrentObject();
        else
            editor.setCurrentObject((Symbol) symbols.peek());
    }

    protected TimelineBuilder timeline() {
        // Innermost open Timeline; outside any Timeline the stack is empty and peek throws, which
        // the element handlers report as a read error.
        return (TimelineBuilder) timelines.peek();
    }

    protected Frame frame() {
        return timeline().getCurrentFrame();
    }

    /**
     * Compiles the ActionScript text of an element with the codec of the movie's version. Errors
     * end the reading; the message gives their line in the script and in the RVML.
     */
    protected List compile(String code, String where, ActionScope scope) throws SAXException {
        try {
            return editor.context.parse(code, where, scope);
        } catch (ParseErrorsException errors) {
            StringBuffer message = new StringBuffer("ActionScript error in " + where
                    + " (starting at RVML line " + textLine + ")");
            List list = errors.getErrors();
            for (int i = 0; list != null && i < list.size(); i++) {
                message.append(Configuration.lineSeparator).append(list.get(i));
                // the script's first line is the line of the element's start tag
                if (list.get(i) instanceof SourceParseException && textLine > 0)
                    message.append(" (RVML line ").append(
                            textLine + ((SourceParseException) list.get(i)).getLine() - 1)
                            .append(')');
            }
            throw new SAXException(message.toString(), errors);
        }
    }

    /** The matrix of a Transform element; translation is written in pixels. */
    protected static TransformMatrix matrix(Attributes a) {
        // A rotate attribute sets both axes; without it rotateY defaults to rotateX. The scale
        // attributes work the same way.
        double rotate = number(a, "rotate", Double.NaN);
        double rotateX = Double.isNaN(rotate) ? number(a, "rotateX", 0) : rotate;
        double rotateY = Double.isNaN(rotate) ? number(a, "rotateY", rotateX) : rotate;
        double scale = number(a, "scale", Double.NaN);
        double scaleX = Double.isNaN(scale) ? number(a, "scaleX", 1) : scale;
        double scaleY = Double.isNaN(scale) ? number(a, "scaleY", scaleX) : scale;
        // Pixels become twips at 20 per pixel, so translateX 10 gives 200.
        TransformMatrix m = new TransformMatrix(number(a, "translateX", 0) * 20,
                number(a, "translateY", 0) * 20);
        // Rotation and scale are set only when they differ from identity, so a pure translation
        // stays a plain translation matrix.
        if (rotateX != 0 || rotateY != 0 || scaleX != 1 || scaleY != 1)
            m.setRotationScale(rotateX, rotateY, scaleX, scaleY);
        return m;
    }

    protected static AlphaColorTransform colorTransform(Attributes a) {
        // Multipliers default to 1 and additions to 0, so a missing attribute leaves that channel
        // unchanged.
        return new AlphaColorTransform(number(a, "multRed", 1), number(a, "multGreen", 1),
                number(a, "multBlue", 1), number(a, "multAlpha", 1), integer(a, "addRed", 0),
                integer(a, "addGreen", 0), integer(a, "addBlue", 0), integer(a, "addAlpha", 0));
    }

    // ---- elements

    public void characters(char[] ch, int start, int length) {
        // The parser may deliver one text in several pieces, so they are appended.
        text.append(ch, start, length);
    }

    public void startElement(String uri, String localName, String qName, Attributes a)
            throws SAXException {
        String e = local(localName, qName);
        // Text is cleared at every start and after every end, so an element's content holds only
        // the text since its last child, or all its text when it has no children.
        text.setLength(0);
        // compile adds script line numbers to this line to report errors in RVML lines.
        textLine = line();
        try {
            start(e, a);
        } catch (SAXException x) {
            // SAXExceptions already carry a message, such as ActionScript errors, so they pass
            // through unchanged.
            throw x;
        } catch (RuntimeException x) {
            // Runtime failures such as a malformed number or an element outside its container
            // become SAXParseExceptions with the locator, so read reports their line and column.
            throw new SAXParseException("Cannot read " + e + ": " + x, locator, x);
        } catch (java.io.IOException x) {
            throw new SAXParseException("Cannot read " + e + ": " + x, locator, x);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        String e = local(localName, qName);
        try {
            end(e, text.toString());
        } catch (SAXException x) {
            throw x;
        } catch (RuntimeException x) {
            throw new SAXParseException("Cannot read " + e + ": " + x, locator, x);
        } catch (java.io.IOException x) {
            throw new SAXParseException("Cannot read " + e + ": " + x, locator, x);
        }
        text.setLength(0);
    }

    protected void start(String e, Attributes a) throws SAXException, java.io.IOException {
        if (e.equals("Movie")) {
            movie = new Movie();
            // Attributes left out give version 6, 550 by 400 pixels, 12 frames per second and no
            // background colour.
            movie.setVersion(integer(a, "version", 6));
            movie.setWidth(integer(a, "width", 550));
            movie.setHeight(integer(a, "height", 400));
            movie.setFrameRate(integer(a, "rate", 12));
            RgbColor bg = color(a, "backgroundColor", "backgroundOpacity");
            if (bg != null)
                movie.setBackgroundColor(bg);
            movie.setCompressed(yes(a, "compressed"));
            editor.setMovie(movie);
        } else if (e.equals("Timeline")) {
            // A Timeline directly inside a MovieClip builds that clip's frames; anywhere else it
            // builds the movie's main timeline.
            if (symbols.isEmpty() || !(((Symbol) symbols.peek()).getDefinition() instanceof SpriteDefinition))
                timelines.push(new TimelineBuilder(movie.getTimeline(), false));
            else
                timelines.push(new TimelineBuilder(((SpriteDefinition) ((Symbol) symbols.peek()).getDefinition())
                        .getTimeline(), false));
        } else if (e.equals("Frame")) {
            // A label is read only from a Frame that has a frameNo; anchorFrame gives the label
            // the value 1, otherwise 0. The frame advances when the element ends.
            if (a.getValue("frameNo") != null) {
                Frame frame = frame();
                String label = a.getValue("frameLabel");
                if (label != null)
                    frame.addLabel(label, yes(a, "anchorFrame") ? 1 : 0);
            }
        } else if (e.equals("EmptyFrame")) {
            // blankFrames defaults to 1; zero or a negative count advances no frame.
            for (int i = integer(a, "blankFrames", 1); i > 0; i--)
                timeline().nextFrame();
        } else if (e.equals("FrameLabel")) {
            frame().addLabel(a.getValue("frameLabel"), yes(a, "anchorFrame") ? 1 : 0);
        } else if (e.equals("Place") || e.equals("Replace") || e.equals("Alter")) {
            // Attributes are copied because a SAX parser may reuse the object after this call; end
            // reads them when the command closes.
            command = new org.xml.sax.helpers.AttributesImpl(a);
            matrix = null;
            colorTransform = null;
            clipActions = null;
        } else if (e.equals("Remove")) {
            int depth = integer(a, "depth", 0);
            Symbol s = symbol(a.getValue("name"));
            // The depth is released before the RemoveCommand is added; a missing name gives
            // Symbol.DEFAULT.
            timeline().unregister(depth);
            frame().add(new RemoveCommand(s != null ? s : Symbol.DEFAULT, depth));
        } else if (e.equals("DepthCommand")) {
            int depth = integer(a, "depth", 0);
            timeline().unregister(depth);
            // A missing ratio gives -1.
            frame().add(new DepthCommand(symbol(a.getValue("name")), depth,
                    integer(a, "ratio", -1)));
        } else if (e.equals("Transform")) {
            // The matrix waits in a field for the enclosing element's end: a command, Layer,
            // ImageFill or Text.
            matrix = matrix(a);
        } else if (e.equals("RGBAColorTransform") || e.equals("RGBColorTransform")) {
            colorTransform = colorTransform(a);
        } else if (e.equals("PlaceSound")) {
            command = new org.xml.sax.helpers.AttributesImpl(a);
            lastSoundInfo = null;
        } else if (e.equals("SoundInfo")) {
            soundInfo = new org.xml.sax.helpers.AttributesImpl(a);
            envelope.clear();
        } else if (e.equals("SoundEnvelope")) {
            // Marks in milliseconds become samples at 44 kHz (100 ms gives 4400); volumes in
            // percent scale to 0..32768 (50 gives 16384).
            envelope.add(new EnvelopePoint((int) Math.round(number(a, "mark", 0) * 44000 / 1000),
                    (int) Math.round(number(a, "leftVolume", 0) * 32768 / 100),
                    (int) Math.round(number(a, "rightVolume", 0) * 32768 / 100)));
        } else if (e.equals("Shape")) {
            // The shape becomes the target of the style, edge and path elements until it ends.
            shape = new ShapeDefinition();
            shape.setBounds(bounds(a.getValue("bounds")));
            define(shape, a);
        } else if (e.equals("MorphShape")) {
            // Both shapes of a morph are set to level 3; styles outside FromShape and ToShape go
            // to the start shape.
            morph = new MorphShape(new ShapeDefinition(), new ShapeDefinition());
            morph.getStartShape().setLevel(3);
            morph.getEndShape().setLevel(3);
            shape = morph.getStartShape();
            define(morph, a);
        } else if (e.equals("FromShape")) {
            shape = morph.getStartShape();
            shape.setBounds(bounds(a.getValue("bounds")));
        } else if (e.equals("ToShape")) {
            shape = morph.getEndShape();
            shape.setBounds(bounds(a.getValue("bounds")));
        } else if (e.equals("ColorFill")) {
            addFill(new ColorFill(color(a, "color", "opacity")));
        } else if (e.equals("LinearGradient") || e.equals("RadialGradient")) {
            gradient = new org.xml.sax.helpers.AttributesImpl(a);
            stopColors.clear();
            stopRatios.clear();
        } else if (e.equals("Stop")) {
            stopColors.add(color(a, "color", "opacity"));
            // Offsets in percent scale to 0..255: 50 gives round(127.5) = 128.
            stopRatios.add(new Integer((int) Math.round(number(a, "offset", 0) * 255 / 100)));
        } else if (e.equals("ImageFill")) {
            command = new org.xml.sax.helpers.AttributesImpl(a);
            matrix = null;
        } else if (e.equals("LineStyle")) {
            // Width defaults to 1. Inside CommonLineStyles the style joins the start and end
            // pairs; inside Edges it is a new style among the edges; otherwise it goes to the
            // shape's style list.
            StrokeStyle style = new StrokeStyle(number(a, "width", 1), color(a, "color",
                    "opacity"));
            if (inCommon)
                lineStyles.add(style);
            else if (inEdges)
                shape.getEdges().add(style);
            else
                shape.getLineStyles().add(style);
        } else if (e.equals("CommonFillStyles") || e.equals("CommonLineStyles")) {
            inCommon = true;
        } else if (e.equals("Edges")) {
            inEdges = true;
        } else if (e.equals("SetStyle")) {
            // A missing line or fill index gives -1.
            shape.getEdges().add(new StyleChange(integer(a, "line", -1),
                    integer(a, "mainFill", -1), integer(a, "rightFill", -1)));
        } else if (e.equals("Move")) {
            shape.moveTo(number(a, "x", 0), number(a, "y", 0));
        } else if (e.equals("Line")) {
            shape.lineTo(number(a, "x", 0), number(a, "y", 0));
        } else if (e.equals("Curve")) {
            // Curve edges take the anchor first and the control point after it.
            shape.getEdges().add(new CurveEdge(number(a, "x", 0), number(a, "y", 0),
                    number(a, "cx", 0), number(a, "cy", 0)));
        } else if (e.equals("CubicCurve")) {
            shape.getEdges().add(new CubicCurveEdge(number(a, "x", 0), number(a, "y", 0),
                    number(a, "cx1", 0), number(a, "cy1", 0), number(a, "cx2", 0),
                    number(a, "cy2", 0)));
        } else if (e.equals("EArc")) {
            // An absent angle or 360 is stored as 0; other angles go from degrees to radians, so
            // 90 gives π/2.
            double angle = number(a, "angle", 360);
            shape.getEdges().add(new ArcEdge(number(a, "x", 0), number(a, "y", 0),
                    number(a, "cx", 0), number(a, "cy", 0), number(a, "rx", 0),
                    number(a, "ry", 0), (angle == 360 ? 0 : angle) * Math.PI / 180,
                    number(a, "xRotation", 0) * Math.PI / 180));
        } else if (e.equals("MovieClip")) {
            SpriteDefinition sprite = new SpriteDefinition();
            define(sprite, a);
            // SoundStream elements that named this clip's id before it started are attached to its
            // timeline now and removed from the pending map.
            List streams = (List) pendingStreams.remove(a.getValue("id"));
            for (int i = 0; streams != null && i < streams.size(); i++) {
                ((AudioSource) streams.get(i)).setSymbol((Symbol) symbols.peek());
                sprite.getTimeline().add((AudioSource) streams.get(i));
            }
        } else if (e.equals("Button")) {
            // Holds new record and action lists; the dragTarget flag is the only attribute taken
            // here.
            button = new ButtonDefinition(new ArrayList(), new ArrayList(), yes(a, "dragTarget"),
                    null);
            define(button, a);
            buttonSounds = new Symbol[4];
            buttonEffects = new SoundInfo[4];
        } else if (e.equals("Layer")) {
            command = new org.xml.sax.helpers.AttributesImpl(a);
            matrix = null;
            colorTransform = null;
        } else if (e.equals("ButtonRollOutSound") || e.equals("ButtonRollOverSound")
                || e.equals("ButtonPressSound") || e.equals("ButtonReleaseSound")) {
            // The slot order matches buttonSounds: roll out 0, roll over 1, press 2, release 3.
            buttonSound = e.equals("ButtonRollOutSound") ? 0
                    : e.equals("ButtonRollOverSound") ? 1 : e.equals("ButtonPressSound") ? 2 : 3;
            buttonSounds[buttonSound] = symbol(a.getValue("soundName"));
            lastSoundInfo = null;
        } else if (e.equals("InitClip")) {
            initClip = a.getValue("name");
        } else if (e.equals("ExportSymbol")) {
            exports.add(new SymbolExport(symbol(a.getValue("name")), a.getValue("exportName")));
        } else if (e.equals("ImportSymbol")) {
            // Registered like define, and also added to the movie's imports; endSymbol pops it
            // when the element ends.
            Symbol s = movie.getSymbolTable().defineNamedSymbol(
                    new ImportedSymbol(a.getValue("importName"), a.getValue("libraryName")),
                    a.getValue("id"));
            movie.getImports().add(s);
            symbols.push(s);
            editor.setCurrentObject(s);
        } else {
            // Other elements go to startMedia; names it does not know are ignored.
            startMedia(e, a);
        }
    }

    /**
     * Set when CommonFillStyles, CommonLineStyles or Edges start and cleared when they end; they
     * decide whether a style goes to the morph pairs, the edges or the shape's style lists.
     */
    protected boolean inCommon, inEdges;

    /** The line styles of the pairs of a morph shape, start and end in turn. */
    protected List lineStyles = new ArrayList();

    /**
     * Filled like lineStyles, with start and end styles alternating.
     */
    protected List fillStyles = new ArrayList();

    protected void addFill(ShapeElement fill) {
        // Fills take the same three routes as LineStyle: morph pairs, edges, or the shape's fill
        // styles.
        if (inCommon)
            fillStyles.add(fill);
        else if (inEdges)
            shape.getEdges().add(fill);
        else
            shape.getFillStyles().add(fill);
    }

    protected void end(String e, String content) throws SAXException, java.io.IOException {
        if (e.equals("Title")) {
            // Title and Desc go to the editor's current object, which define and endSymbol keep on
            // the innermost open symbol.
            editor.setTitle(content);
        } else if (e.equals("Desc")) {
            editor.setDescription(content);
        } else if (e.equals("Timeline")) {
            // The builder finishes before it is popped, so its timeline is complete before the
            // enclosing element continues.
            timeline().finish();
            timelines.pop();
        } else if (e.equals("Frame")) {
            // Commands inside a Frame go to the current frame; its end moves the builder on to the
            // next frame.
            timeline().nextFrame();
        } else if (e.equals("Place") || e.equals("Replace")) {
            Symbol s = symbol(command.getValue("name"));
            int depth = integer(command, "depth", 0);
            // Place and Replace register the symbol at the depth before the command is added;
            // Alter does not.
            timeline().register(s, depth);
            if (e.equals("Place"))
                frame().add(new PlaceCommand(s, depth, matrix, colorTransform,
                        integer(command, "ratio", -1), command.getValue("instanceName"),
                        integer(command, "clipDepth", 0), clipActions));
            else
                frame().add(new ReplaceCommand(s, depth, matrix, colorTransform,
                        integer(command, "ratio", -1), command.getValue("instanceName"),
                        integer(command, "clipDepth", 0), clipActions));
            command = null;
        } else if (e.equals("Alter")) {
            Symbol s = symbol(command.getValue("name"));
            int depth = integer(command, "depth", 0);
            frame().add(new AlterCommand(s, depth, matrix, colorTransform,
                    integer(command, "ratio", -1)));
            command = null;
        } else if (e.equals("FrameActions")) {
            frame().addActions(compile(content, "Frame actions", ActionScope.frameActions));
        } else if (e.equals("MovieClipActions")) {
            // Needs an open Place or Replace, since it takes the name from command.
            clipActions = compile(content, "Clip actions of " + command.getValue("name"),
                    ActionScope.clipActions);
        } else if (e.equals("ButtonActions")) {
            // The script is named after the innermost open symbol, which inside a Button is the
            // button itself.
            button.getActions().addAll(compile(content, "Button actions of "
                    + movie.getSymbolTable().getSymbolName((Symbol) symbols.peek()),
                    ActionScope.buttonActions));
        } else if (e.equals("InitClip")) {
            movie.getInitClipActions().add(new InitClipAction(symbol(initClip),
                    compile(content, "Init clip actions of " + initClip,
                            ActionScope.frameActions)));
        } else if (e.equals("SoundInfo")) {
            // Absent startPoint and endPoint give -1, and an absent loopCount gives 0.
            lastSoundInfo = new SoundInfo(yes(soundInfo, "stopPlaying"),
                    yes(soundInfo, "uniquePlay"),
                    (EnvelopePoint[]) envelope.toArray(new EnvelopePoint[envelope.size()]),
                    soundPoint(soundInfo, "startPoint"), soundPoint(soundInfo, "endPoint"),
                    integer(soundInfo, "loopCount", 0));
        } else if (e.equals("PlaceSound")) {
            frame().add(new PlaySoundCommand(symbol(command.getValue("name")), lastSoundInfo));
        } else if (e.equals("ButtonRollOutSound") || e.equals("ButtonRollOverSound")
                || e.equals("ButtonPressSound") || e.equals("ButtonReleaseSound")) {
            buttonEffects[buttonSound] = lastSoundInfo;
        } else if (e.equals("ButtonSound")) {
            // Built from all four slots, so a slot without a sound element is null.
            button.setSounds(new ButtonSounds(buttonSounds[0], buttonEffects[0], buttonSounds[1],
                    buttonEffects[1], buttonSounds[2], buttonEffects[2], buttonSounds[3],
                    buttonEffects[3]));
        } else if (e.equals("Layer")) {
            // "(up, over)" gives UP | OVER; an unknown state name adds no flag.
            String[] states = list(command.getValue("states"));
            int flags = 0;
            for (int i = 0; i < states.length; i++)
                flags |= states[i].equals("up") ? ButtonRecord.UP
                        : states[i].equals("over") ? ButtonRecord.OVER
                        : states[i].equals("down") ? ButtonRecord.DOWN
                        : states[i].equals("hit") ? ButtonRecord.HIT : 0;
            // Depth defaults to 1 and the matrix to identity when no Transform was read.
            button.getRecords().add(new ButtonRecord(symbol(command.getValue("symbol")), flags,
                    integer(command, "depth", 1), matrix != null ? matrix : new TransformMatrix(),
                    colorTransform));
            command = null;
        } else if (e.equals("LinearGradient") || e.equals("RadialGradient")) {
            addFill(gradient(e.equals("RadialGradient")));
        } else if (e.equals("ImageFill")) {
            addFill(new ImageFill(symbol(command.getValue("imageName")),
                    matrix != null ? matrix : new TransformMatrix(), yes(command, "clipped")));
            command = null;
        } else if (e.equals("CommonFillStyles")) {
            // pairs: the start style goes to the start shape, the end style to the end shape
            for (int i = 0; i < fillStyles.size(); i++)
                (i % 2 == 0 ? morph.getStartShape() : morph.getEndShape()).getFillStyles()
                        .add(fillStyles.get(i));
            fillStyles.clear();
            inCommon = false;
        } else if (e.equals("CommonLineStyles")) {
            for (int i = 0; i < lineStyles.size(); i++)
                (i % 2 == 0 ? morph.getStartShape() : morph.getEndShape()).getLineStyles()
                        .add(lineStyles.get(i));
            lineStyles.clear();
            inCommon = false;
        } else if (e.equals("Edges")) {
            inEdges = false;
        } else if (e.equals("Shape")) {
            // A shape's level is worked out from its styles once all of them are read.
            shape.setLevel(shapeLevel(shape));
            shape = null;
            endSymbol();
        } else if (e.equals("MorphShape")) {
            morph = null;
            shape = null;
            endSymbol();
        } else if (e.equals("MovieClip")) {
            endSymbol();
        } else if (e.equals("Button")) {
            button = null;
            endSymbol();
        } else if (e.equals("ImportSymbol")) {
            endSymbol();
        } else if (e.equals("ExportSymbols")) {
            // Exports are stored only when the ExportSymbols element closes.
            movie.setExportSymbols((SymbolExport[]) exports.toArray(new SymbolExport[exports.size()]));
        } else {
            // Other elements go to endMedia; names it does not know are ignored.
            endMedia(e, content);
        }
    }

    /** Sample positions are written in milliseconds of 44 kHz samples. */
    protected static int soundPoint(Attributes a, String key) {
        double v = number(a, key, Double.NaN);
        // 250 ms gives 11000 samples; an absent attribute gives -1.
        return Double.isNaN(v) ? -1 : (int) Math.round(v * 44000 / 1000);
    }

    /**
     * The inverse of RvmlWriter's gradient export: the gradient square spans -16384..16384 twips, scaled
     * and moved by the fill's matrix.
     */
    protected GradientFill gradient(boolean radial) {
        // A Stop with no colour attribute leaves null in the array.
        RgbColor[] colors = (RgbColor[]) stopColors.toArray(new RgbColor[stopColors.size()]);
        int[] ratios = new int[stopRatios.size()];
        for (int i = 0; i < ratios.length; i++)
            ratios[i] = ((Integer) stopRatios.get(i)).intValue();
        double rotate = number(gradient, "rotate", 0);
        TransformMatrix m;
        if (radial) {
            // rx in pixels becomes twips and is divided by the square's half-size: the default
            // 819.2 px is 16384 twips, giving scale 1.
            double sx = number(gradient, "rx", 819.2) * 20 / 16384;
            double sy = number(gradient, "ry", 819.2) * 20 / 16384;
            m = new TransformMatrix(number(gradient, "cx", 0) * 20, number(gradient, "cy", 0) * 20);
            if (sx != 1 || sy != 1 || rotate != 0)
                m.setRotationScale(rotate, rotate, sx, sy);
        } else {
            // The length in pixels is divided by the square's full size of 32768 twips, so the
            // default 1638.4 px gives scale 1.
            double length = number(gradient, "length", 1638.4) * 20 / 32768;
            // The start point is moved by half the scaled square: length 100 px gives scale
            // 2000/32768, and x 0 gives a translation of 16384 × 2000/32768 = 1000 twips, the
            // gradient's centre 50 px along.
            m = new TransformMatrix(number(gradient, "x", -819.2) * 20 + 16384 * length,
                    number(gradient, "y", -819.2) * 20 + 16384 * length);
            if (length != 1 || rotate != 0)
                m.setRotationScale(rotate, rotate, length, length);
        }
        return new GradientFill(colors, ratios, m, radial);
    }

    /**
     * RVML does not say which shape tag a shape had: colours with alpha need the third, new
     * styles among the edges or more than 255 styles the second, any other the first.
     */
    protected static int shapeLevel(ShapeDefinition s) {
        // Example: an opaque ColorFill among the edges gives 2, and any colour with alpha other
        // than 255 returns 3 at once; 256 fill styles also give 2.
        int level = 1;
        List all = new ArrayList(s.getFillStyles());
        all.addAll(s.getLineStyles());
        all.addAll(s.getEdges());
        if (s.getFillStyles().size() > 255 || s.getLineStyles().size() > 255)
            level = 2;
        for (int i = 0; i < all.size(); i++) {
            Object o = all.get(i);
            if (o instanceof StrokeStyle || o instanceof ColorFill || o instanceof GradientFill
                    || o instanceof ImageFill) {
                // An ImageFill has no colours to test, but among the edges it still raises the
                // level to 2.
                if (s.getEdges().contains(o))
                    level = Math.max(level, 2);
                RgbColor[] colors = o instanceof StrokeStyle
                        ? new RgbColor[] { ((StrokeStyle) o).getColor() }
                        : o instanceof ColorFill
                                ? new RgbColor[] { ((ColorFill) o).getColor() }
                                : o instanceof GradientFill ? ((GradientFill) o).getColors()
                                        : new RgbColor[0];
                for (int j = 0; j < colors.length; j++)
                    if (colors[j] != null && colors[j].getAlpha() != 255)
                        return 3;
            }
        }
        return level;
    }

    // ---- media, fonts and text (see below)

    /** The repository of the Repository element being read. */
    protected MediaRepository repository;

    /**
     * A resource outside a Repository element is read from the repository of the movie's name,
     * the one that SWF to RVML stores its media in.
     */
    protected MediaRepository repository() {
        // Created on first use and kept until a Repository element replaces or clears it.
        if (repository == null)
            repository = RepositoryFactory.createRepository(name, null);
        return repository;
    }

    /** Sound streams of movie clips not yet defined, by clip name. */
    protected java.util.Map pendingStreams = new java.util.HashMap();

    /** The element (Image, Sound, Text, EditField) whose parts are read, and its data. */
    protected Attributes media;
    /**
     * Reset to null when each Image or Sound starts and filled by the ImageData, AlphaData,
     * JPEGTable and SoundData ends inside it.
     */
    protected byte[] imageData, alphaData, jpegTable, soundData;
    protected List palette = new ArrayList();
    /**
     * The font and size of the last Segment that gave them; both are reset when each Text starts.
     */
    protected TextDefinition textRecords;
    protected Symbol textFont;
    protected double textSize;
    /**
     * Set by an InitialText child and reset at each EditField start, so a field without one passes
     * null.
     */
    protected String initialText;

    protected void startMedia(String e, Attributes a) throws SAXException, java.io.IOException {
        if (e.equals("Repository")) {
            // URL and AbsoluteFile types get their loaders; any other type uses a repository of
            // repositoryName, or of the movie's name when that is absent.
            String type = a.getValue("repositoryType");
            StreamProvider provider;
            if ("URL".equalsIgnoreCase(type))
                provider = new UrlResourceLoader();
            else if ("AbsoluteFile".equalsIgnoreCase(type))
                provider = new FileResourceLoader();
            else if (a.getValue("repositoryBase") != null)
                provider = new FlashRepository(a.getValue("repositoryName"),
                        a.getValue("repositoryBase"));
            else
                provider = new FlashRepository(a.getValue("repositoryName") != null
                        ? a.getValue("repositoryName") : name);
            repository = new MediaRepository(provider);
        } else if (e.equals("SoundStream")) {
            AudioCodec codec = AudioCodec.fromName(a.getValue("format"));
            MediaKind kind = MediaKind.find(MediaKind.SOURCE_TYPES, a.getValue("resourceType"));
            double start = number(a, "startTime", 0), sourceStart = number(a, "sourceStartTime", 0),
                    duration = number(a, "duration", -1);
            // A SWF_SOURCE kind makes a SwfStreamedSound, any other kind a StreamedSound; an
            // absent duration is -1.
            AudioSource stream = kind == MediaKind.SWF_SOURCE
                    ? (AudioSource) new SwfStreamedSound(repository().getSoundStore(),
                            a.getValue("resourceLocation"), codec, kind, start, sourceStart,
                            duration)
                    : new StreamedSound(repository().getSoundStore(),
                            a.getValue("resourceLocation"), codec, kind, start, sourceStart,
                            duration);
            String clip = a.getValue("clipName");
            // Without a clipName the stream goes on the main timeline; otherwise it waits in
            // pendingStreams for that clip's start.
            if (clip == null) {
                movie.getTimeline().add(stream);
            } else {
                List streams = (List) pendingStreams.get(clip);
                if (streams == null)
                    pendingStreams.put(clip, streams = new ArrayList());
                streams.add(stream);
            }
        } else if (e.equals("Image") || e.equals("Sound")) {
            media = new org.xml.sax.helpers.AttributesImpl(a);
            // Clears the data of the previous image or sound so the end handler sees only this
            // element's parts.
            imageData = alphaData = jpegTable = soundData = null;
            palette.clear();
            mediaSymbol(a);
        } else if (e.equals("Color")) {
            palette.add(color(a, "color", "opacity"));
        } else if (e.equals("Font")) {
            // The font is loaded from the repository's font store by name, italic and bold flags,
            // and resource location.
            FontData source = ((FontStore) repository().getFontStore()).loadFont(
                    new TextStyle(a.getValue("fontName"), style(a, "italic"), style(a, "bold")),
                    a.getValue("resourceLocation"));
            GlyphCollector font = new GlyphCollector();
            font.setFontSource(source);
            font.setLayoutMode(codeClass(a.getValue("codeClass")));
            font.setFontRange(fontRange(a.getValue("fontRange")));
            define(font, a);
        } else if (e.equals("FontDefinition")) {
            // A font given inline: its Glyph children add shapes and fontCodes collects their
            // codes in document order.
            fontDefinition = new GlyphCollector();
            fontDefinition.getFontSource().setSource(new TextStyle(a.getValue("fontName"),
                    style(a, "italic"), style(a, "bold")));
            fontDefinition.setFontRange(fontRange(a.getValue("fontRange")));
            fontCodes.clear();
            define(fontDefinition, a);
        } else if (e.equals("Glyph")) {
            // The glyph's attributes are kept for its end, and a new shape receives its edges and
            // paths.
            media = new org.xml.sax.helpers.AttributesImpl(a);
            shape = new ShapeDefinition();
            shape.setBounds(bounds(a.getValue("bounds")));
        } else if (e.equals("FontMetrics")) {
            AdvanceTable table = new AdvanceTable();
            table.setAscent(number(a, "ascent", 0));
            table.setDescent(number(a, "descent", 0));
            table.setLeading(number(a, "leading", 0));
            // KerningPair elements add to the table set here, so they must come after FontMetrics.
            fontDefinition.getFontSource().setAdvanceTable(table);
            fontDefinition.setHasLayout(true);
        } else if (e.equals("KerningPair")) {
            fontDefinition.getFontSource().getAdvanceTable().putAdvance(integer(a, "char1", 0),
                    integer(a, "char2", 0), number(a, "adjustment", 0));
        } else if (e.equals("Video")) {
            try {
                // Failures opening the video are reported with its id and the element position.
                define(new VideoResource(repository().getVideoStore(), a.getValue("resourceLocation"),
                        MediaKind.find(MediaKind.SWF_ONLY_TYPES, a.getValue("resourceType")),
                        integer(a, "numFrames", 0), integer(a, "width", 0),
                        integer(a, "height", 0), 0), a);
            } catch (java.io.IOException x) {
                throw new SAXParseException("Cannot read video " + a.getValue("id") + ": " + x,
                        locator, x);
            }
        } else if (e.equals("Text")) {
            textRecords = new TextDefinition(new TransformMatrix());
            // A Text needs a bounds attribute with four values.
            double[] b = bounds(a.getValue("bounds"));
            textRecords.setBoundsValues(b[0], b[1], b[2], b[3]);
            textFont = null;
            textSize = 0;
            // A Transform inside the Text sets matrix, which its end applies.
            matrix = null;
            define(textRecords, a);
        } else if (e.equals("Segment")) {
            segment(a);
        } else if (e.equals("EditField")) {
            media = new org.xml.sax.helpers.AttributesImpl(a);
            initialText = null;
            // Defined with no definition for now; the end handler defines the same id with the
            // built field.
            define(null, a);
        }
    }

    /** An image or sound stored in a repository is defined at once; an embedded one at its end. */
    protected void mediaSymbol(Attributes a) {
        // Without a resourceLocation the data comes from child elements, so the symbol is a
        // placeholder until the element ends.
        String location = a.getValue("resourceLocation");
        if (location == null) {
            define(null, a);
        } else if (a.getValue("imageType") != null) {
            MediaKind kind = MediaKind.find(new MediaKind[] { MediaKind.JPEG_BITS,
                    MediaKind.JPEG2, MediaKind.JPEG3, MediaKind.LOSSLESS }, a.getValue("imageType"));
            MediaKind source = MediaKind.find(MediaKind.SWF_AND_EXTERNAL, a.getValue("resourceType"));
            // LOSSLESS images become LosslessImage, any other kind a LoadableImage, both backed by
            // the image store.
            define(kind == MediaKind.LOSSLESS
                    ? new LosslessImage(repository().getImageStore(), location, kind, source)
                    : new LoadableImage(repository().getImageStore(), location, kind, source), a);
        } else {
            try {
                define(new SoundResource(repository().getSoundStore(),
                        AudioCodec.fromName(a.getValue("format")),
                        number(a, "sourceStartTime", 0), number(a, "duration", -1), location,
                        MediaKind.find(MediaKind.SOURCE_TYPES, a.getValue("resourceType"))), a);
            } catch (java.io.IOException x) {
                // The IllegalStateException is reported by startElement as a read error at this
                // element.
                throw new IllegalStateException("Cannot open sound " + location + ": " + x);
            }
        }
    }

    protected static boolean style(Attributes a, String key) {
        // Matches the key against the fontStyle list, case-insensitively: "(italic, bold)" gives
        // true for both keys.
        String[] styles = list(a.getValue("fontStyle"));
        for (int i = 0; i < styles.length; i++)
            if (styles[i].equalsIgnoreCase(key))
                return true;
        return false;
    }

    protected static int codeClass(String v) {
        // Latin gives 1 up to TradChinese 5; null or an unknown name gives 0.
        String[] names = { "Latin", "Japanese", "Korean", "SimpChinese", "TradChinese" };
        for (int i = 0; v != null && i < names.length; i++)
            if (names[i].equalsIgnoreCase(v))
                return i + 1;
        return 0;
    }

    /** "all", "defined" (no codes) or a character set read through FontRangeParser. */
    protected FontRange fontRange(String v) throws SAXException {
        FontRange range = new FontRange();
        // Absent or "defined" gives an empty range, and "all" an empty range negated.
        if (v == null || v.equalsIgnoreCase("defined"))
            return range;
        if (v.equalsIgnoreCase("all")) {
            range.setNegated(true);
            return range;
        }
        try {
            return new FontRangeParser().parse("fontRange", v);
        } catch (FontRangeException x) {
            throw new SAXParseException("Invalid font range " + v + ": " + x.getMessage(),
                    locator, x);
        }
    }

    /** A text record: font and size stay in force for the segments after it. */
    protected void segment(Attributes a) {
        // A Segment without fontID or fontSize keeps the values of the previous Segment in the
        // same Text.
        if (a.getValue("fontID") != null)
            textFont = symbol(a.getValue("fontID"));
        if (a.getValue("fontSize") != null)
            textSize = number(a, "fontSize", 0);
        String text = a.getValue("text");
        if (text == null) {
            // Without a text attribute, binaryCodes gives decimal character codes: "(72, 105)"
            // gives two characters with those codes.
            String[] codes = list(a.getValue("binaryCodes"));
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < codes.length; i++)
                b.append((char) Integer.parseInt(codes[i]));
            text = b.toString();
        }
        String[] items = list(a.getValue("advances"));
        double[] advances = new double[items.length];
        for (int i = 0; i < items.length; i++)
            advances[i] = Double.parseDouble(items[i]);
        // One advance per listed number; no advances attribute gives an empty array.
        TextRun run = movie.getSegmentIndex().createStringSegment(textFont, text, advances,
                textSize);
        // Whether x and y were present is passed along with their values, which default to 0.
        textRecords.addRecord(run, textSize, color(a, "color", "opacity"),
                a.getValue("x") != null, a.getValue("y") != null, number(a, "x", 0),
                number(a, "y", 0));
    }

    /** The bytes of a HexDump text: per line an offset, sixteen hex bytes (-- none), the text. */
    protected static byte[] hex(String dump) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        String[] lines = dump.split("\\r?\\n");
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l].trim();
            // Lines shorter than the eight-character offset hold no bytes and are skipped.
            if (line.length() < 8)
                continue;
            // Byte i sits in the three characters from 8 + 3i, so "00000010 0A 1F --" yields 0x0A
            // and 0x1F and stops at "--"; reading also stops after sixteen bytes or at the line's
            // end.
            for (int i = 0; i < 16 && 8 + 3 * i + 3 <= line.length(); i++) {
                String b = line.substring(8 + 3 * i, 8 + 3 * i + 3).trim();
                if (b.equals("--"))
                    break;
                out.write(Integer.parseInt(b, 16));
            }
        }
        return out.toByteArray();
    }

    protected void endMedia(String e, String content) throws SAXException, java.io.IOException {
        if (e.equals("Repository")) {
            // Resources after the Repository element use the default repository again.
            repository = null;
        } else if (e.equals("ImageData")) {
            imageData = hex(content);
        } else if (e.equals("AlphaData")) {
            alphaData = hex(content);
        } else if (e.equals("JPEGTable")) {
            jpegTable = hex(content);
        } else if (e.equals("SoundData")) {
            soundData = hex(content);
        } else if (e.equals("InitialText")) {
            initialText = content;
        } else if (e.equals("Image")) {
            // A repository image was defined at its start; an embedded one is defined now that its
            // data is read.
            if (media.getValue("resourceLocation") == null)
                movie.getSymbolTable().defineNamedSymbol(embeddedImage(), media.getValue("id"));
            endSymbol();
        } else if (e.equals("Sound")) {
            if (media.getValue("resourceLocation") == null) {
                String rate = media.getValue("rate");
                // "5.5" gives 0, "11" 1, "22" 2, and anything else, including no rate, 3.
                int rateCode = "5.5".equals(rate) ? 0 : "11".equals(rate) ? 1
                        : "22".equals(rate) ? 2 : 3;
                movie.getSymbolTable().defineNamedSymbol(new EmbeddedSound(
                        AudioCodec.fromName(media.getValue("format")), rateCode,
                        "16".equals(media.getValue("bits")), yes(media, "stereo"),
                        integer(media, "sampleCount", 0),
                        soundData != null ? soundData : new byte[0]), media.getValue("id"));
            }
            endSymbol();
        } else if (e.equals("Glyph")) {
            int code = integer(media, "code", 0);
            // Codes are kept in document order; the FontDefinition end uses that order for the
            // glyph indices.
            fontCodes.add(new Integer(code));
            fontDefinition.getFontSource().addGlyph(new GlyphEntry(code,
                    number(media, "advance", 0), shape));
            shape = null;
        } else if (e.equals("FontDefinition")) {
            int[] codes = new int[fontCodes.size()];
            for (int i = 0; i < codes.length; i++)
                codes[i] = ((Integer) fontCodes.get(i)).intValue();
            // The innermost open symbol is the font definition itself.
            movie.getSegmentIndex().setGlyphIndices((Symbol) symbols.peek(), codes);
            fontDefinition = null;
            endSymbol();
        } else if (e.equals("Font") || e.equals("Video")) {
            endSymbol();
        } else if (e.equals("Text")) {
            // Without a Transform child the definition keeps the identity matrix it was built
            // with.
            if (matrix != null)
                textRecords.setMatrix(matrix);
            textRecords = null;
            endSymbol();
        } else if (e.equals("EditField")) {
            movie.getSymbolTable().defineNamedSymbol(editField(), media.getValue("id"));
            endSymbol();
        }
    }

    /**
     * An image whose data the RVML holds: JPEG with tables, JPEG with alpha, lossless with its
     * colour table, or JPEG.
     */
    protected SymbolDefinition embeddedImage() {
        // No ImageData gives a null definition.
        if (imageData == null)
            return null;
        // Once an image has carried a JPEGTable, every later embedded image with data takes this
        // branch and uses the most recent tables.
        if (jpegTable != null || lastJpegTable != null) {
            if (jpegTable != null)
                lastJpegTable = jpegTable;
            return new JpegBitsImage(imageData, lastJpegTable);
        }
        if (alphaData != null)
            return new AlphaJpegImage(imageData, alphaData);
        if (media.getValue("format") != null) {
            String format = media.getValue("format");
            // A format starting with "8" gives 3, "16" gives 4, any other 5.
            int code = format.startsWith("8") ? 3 : format.startsWith("16") ? 4 : 5;
            RgbColor[] colors = (RgbColor[]) palette.toArray(new RgbColor[palette.size()]);
            // Code 5 counts as transparent; so does any palette colour whose alpha is not 255.
            boolean transparent = code == 5;
            for (int i = 0; i < colors.length; i++)
                transparent |= colors[i].getAlpha() != 255;
            return new RasterImage(colors, imageData, integer(media, "width", 0),
                    integer(media, "height", 0), transparent, code);
        }
        return new JpegImage(imageData);
    }

    /** The font whose definition is read, and the codes of its glyphs. */
    protected GlyphCollector fontDefinition;
    protected List fontCodes = new ArrayList();

    /** The JPEG tables are written once, before the first image that shares them. */
    protected byte[] lastJpegTable;

    protected EditFieldDefinition editField() {
        Attributes a = media;
        // Font size defaults to 12.
        double size = number(a, "fontSize", 12);
        String fontName = a.getValue("fontID");
        // With a fontID the initial text becomes a string segment of that font; without one it is
        // an empty segment of Symbol.DEFAULT.
        TextRun font = fontName != null
                ? movie.getSegmentIndex().createStringSegment(symbol(fontName), initialText,
                        null, size)
                : movie.getSegmentIndex().createEmptySegment(Symbol.DEFAULT, initialText);
        double[] b = bounds(a.getValue("bounds"));
        EditFieldDefinition field = new EditFieldDefinition(a.getValue("fieldName"), font, size, b[0], b[1], b[2],
                b[3]);
        String[] p = list(a.getValue("properties"));
        // Each flag is set by whether its name appears in the properties list, with exact case.
        List props = java.util.Arrays.asList(p);
        field.setFlags(props.contains("selectable"), props.contains("border"),
                props.contains("html"), props.contains("systemFont"),
                props.contains("wordWrap"), props.contains("multiLine"),
                props.contains("password"), props.contains("editable"),
                props.contains("autosize"));
        RgbColor color = color(a, "color", "opacity");
        if (color != null)
            field.setColor(color);
        field.setLineSpacing(integer(a, "charLimit", 0));
        String align = a.getValue("alignment");
        // "right" gives 1, "centre" 2, "fill" 3, and any other value, or none, 0.
        field.setJustification("right".equals(align) ? 1 : "centre".equals(align) ? 2
                : "fill".equals(align) ? 3 : 0);
        field.setOffsetX(number(a, "leftMargin", 0));
        field.setOffsetY(number(a, "rightMargin", 0));
        field.setPadding(number(a, "indentation", 0));
        field.setLineHeight(number(a, "lineSpacing", 2.0));
        return field;
    }

    /**
     * Receives the Path, Polyline and Polygon elements that SvgPathFilter takes out of the
     * document and draws them into the edges of the shape being read (pixels, absolute).
     */
    protected static class PathInput implements SvgPathHandler {
        protected RvmlReader reader;
        protected double x, y, startX, startY;
        protected double lastControlX, lastControlY;
        protected boolean hasControl;

        protected PathInput(RvmlReader reader) {
            this.reader = reader;
        }

        protected ShapeDefinition shape() {
            // The exception is raised for path elements outside Shape, MorphShape and Glyph, where
            // shape is null.
            if (reader.shape == null)
                throw new IllegalStateException("A path must be inside a shape");
            return reader.shape;
        }

        protected static double d(String v) {
            return Double.parseDouble(v);
        }

        protected static boolean rel(String v) {
            // Only the exact text "Yes" is true; the arc flags use the same test.
            return "Yes".equals(v);
        }

        public void beginPath() {
        }

        public void closePath() {
            // Draws the closing line only when the pen is away from the start, then moves the
            // current point back to the start.
            if (x != startX || y != startY)
                shape().lineTo(startX, startY);
            x = startX;
            y = startY;
            hasControl = false;
        }

        public void moveTo(String px, String py, String r) {
            // Relative coordinates add to the current point; the point becomes the start for a
            // later closePath.
            x = rel(r) ? x + d(px) : d(px);
            y = rel(r) ? y + d(py) : d(py);
            startX = x;
            startY = y;
            hasControl = false;
            shape().moveTo(x, y);
        }

        public void lineTo(String px, String py, String r) {
            to(rel(r) ? x + d(px) : d(px), rel(r) ? y + d(py) : d(py));
        }

        protected void to(double nx, double ny) {
            x = nx;
            y = ny;
            hasControl = false;
            shape().lineTo(x, y);
        }

        public void hLineTo(String px, String r) {
            to(rel(r) ? x + d(px) : d(px), y);
        }

        public void vLineTo(String py, String r) {
            to(x, rel(r) ? y + d(py) : d(py));
        }

        public void cubicTo(String x1, String y1, String x2, String y2, String px, String py,
                String r) {
            // When relative, both control points and the end point are offset by the current
            // point.
            double ox = rel(r) ? x : 0, oy = rel(r) ? y : 0;
            cubic(ox + d(x1), oy + d(y1), ox + d(x2), oy + d(y2), ox + d(px), oy + d(py));
        }

        protected void cubic(double c1x, double c1y, double c2x, double c2y, double nx,
                double ny) {
            shape().getEdges().add(new CubicCurveEdge(nx, ny, c1x, c1y, c2x, c2y));
            x = nx;
            y = ny;
            // The second control point is kept so a following cubicPairTo can reflect it.
            lastControlX = c2x;
            lastControlY = c2y;
            hasControl = true;
        }

        public void cubicPairTo(String x2, String y2, String px, String py, String r) {
            double ox = rel(r) ? x : 0, oy = rel(r) ? y : 0;
            // Reflects the last control point through the current point: control (5, 5) at point
            // (10, 10) gives (15, 15); without a preceding cubic, the current point is used.
            double c1x = hasControl ? 2 * x - lastControlX : x;
            double c1y = hasControl ? 2 * y - lastControlY : y;
            cubic(c1x, c1y, ox + d(x2), oy + d(y2), ox + d(px), oy + d(py));
        }

        public void quadTo(String x1, String y1, String px, String py, String r) {
            double ox = rel(r) ? x : 0, oy = rel(r) ? y : 0;
            x = ox + d(px);
            y = oy + d(py);
            shape().getEdges().add(new CurveEdge(x, y, ox + d(x1), oy + d(y1)));
            // Quadratic controls are not kept, so a cubicPairTo after a quad uses the current
            // point.
            hasControl = false;
        }

        public void addPoint(String px, String py, String r) {
            // Polyline and Polygon points are drawn as lines from the current point.
            lineTo(px, py, r);
        }

        public void arcTo(String rx, String ry, String rotation, String largeArc, String sweep,
                String px, String py, String r) {
            ArcParams arc = new ArcParams(x, y, d(rx), d(ry), d(rotation), rel(largeArc),
                    rel(sweep), d(px), d(py), rel(r));
            try {
                // An arc that cannot be worked out is logged and skipped; the current point still
                // moves to its end.
                ArcCalculator.drawArc(new ArcTarget(this), arc);
            } catch (PathException ex) {
                log.warn(ex.getMessage());
            }
            x = arc.endX;
            y = arc.endY;
            hasControl = false;
        }
    }

    /**
     * The drawing target ArcCalculator hands a worked-out arc to: the arc becomes an EArc edge of
     * the shape (start point, centre, radii, start angle, rotation); a degenerate arc a line.
     */
    protected static class ArcTarget extends TransformedRenderer {
        protected PathInput path;

        protected ArcTarget(PathInput path) {
            // Arc edges go straight into the shape, so the renderer is built with null.
            super(null);
            this.path = path;
        }

        public TwipPoint getCurrentPoint() {
            // Tells ArcCalculator where the arc starts: PathInput's current point.
            return new TwipPoint(path.x, path.y);
        }

        public void curveTo(double x, double y) {
            // A degenerate arc arrives here and becomes a straight line.
            path.shape().lineTo(x, y);
        }

        public void addTransformedArc(double x1, double y1, double cx, double cy, double x2,
                double y2, double radiusX, double radiusY, double rotation, boolean clockwise) {
            double cos = Math.cos(Math.toRadians(rotation)), sin = Math.sin(Math.toRadians(rotation));
            // Each point is rotated back by the ellipse's rotation and divided by its radii,
            // giving its angle on the unrotated ellipse.
            double start = Math.atan2((-sin * (x1 - cx) + cos * (y1 - cy)) / radiusY,
                    (cos * (x1 - cx) + sin * (y1 - cy)) / radiusX);
            double end = Math.atan2((-sin * (x2 - cx) + cos * (y2 - cy)) / radiusY,
                    (cos * (x2 - cx) + sin * (y2 - cy)) / radiusX);
            double sweep = end - start;
            // Clockwise arcs get a positive sweep and others a negative one: start 0, end -π/2,
            // clockwise gives 3π/2; an equal start and end keeps 0.
            if (clockwise && sweep < 0)
                sweep += 2 * Math.PI;
            else if (!clockwise && sweep > 0)
                sweep -= 2 * Math.PI;
            // The edge gets the end point, the centre, both radii, the sweep and the rotation in
            // radians.
            path.shape().getEdges().add(new ArcEdge(x2, y2, cx, cy, radiusX, radiusY, sweep,
                    Math.toRadians(rotation)));
        }
    }
}
