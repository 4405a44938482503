package com.talvara;

/**
 * Runs SvgPathParser over one piece of SVG path data and sends the parts to an SvgPathHandler. Errors are
 * gathered, not thrown: each execute method returns false when some were found.
 */
public class SvgPathProcessor {

    private String script;
    private String elementName;
    private ErrorSink errorHandler = new ErrorCollector();

    public SvgPathProcessor(String script, String elementName) {
        load(script, elementName);
    }

    public void load(String script, String elementName) {
        this.script = script;
        this.elementName = elementName;
    }

    public ErrorSink getErrorHandler() {
        return errorHandler;
    }

    /** A path: a list of subpaths. */
    public boolean parsePath(SvgPathHandler input) {
        SvgPathParser parser = createParser(input);
        try {
            parser.parseSubpathList();
        } catch (Exception e) {
            errorHandler.addError(e);
        }
        return errorHandler.isOk();
    }

    /** A polyline: a move and the points after it. */
    public boolean parsePolyline(SvgPathHandler input) {
        SvgPathParser parser = createParser(input);
        try {
            parser.parseMoveTo();
        } catch (Exception e) {
            errorHandler.addError(e);
        }
        return errorHandler.isOk();
    }

    /** A polygon: a closed move sequence. */
    public boolean parsePolygon(SvgPathHandler input) {
        SvgPathParser parser = createParser(input);
        try {
            parser.parseMoveSequence();
        } catch (Exception e) {
            errorHandler.addError(e);
        }
        return errorHandler.isOk();
    }

    private SvgPathParser createParser(SvgPathHandler input) {
        errorHandler.reset();
        SvgPathParser parser = new SvgPathParser(new SvgPathLexer(new StringCharStream(script)));
        parser.setFilename(elementName);
        parser.setErrorListener(errorHandler);
        parser.setPathBuilder(input);
        return parser;
    }
}
