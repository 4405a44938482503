/*
 * Parses named text into a FontRange with one lexer and parser pair that is built on the first
 * call and pointed at new text on later calls. Errors found while parsing go to one shared
 * ErrorSink, and parse throws them together as a FontRangeException. Because the pair lives in
 * fields, one instance keeps state from one parse to the next.
 */
package com.talvara;

import java.io.StringReader;

/**
 * Parses text input into the corresponding FontRange
 *
 * @see FontRange
 */
public class FontRangeParser {

  private static Logger2 log = LogFactory2.getLog(FontRangeParser.class);

  private CharSetLexer scanner = null;
  private CharSetParser parser = null;
  /**
   * Shared by the lexer and parser. It is cleared in reinitParser so that errors from earlier text
   * are not reported again.
   */
  private ErrorSink errorHandler = new ErrorCollector();

  private void feed(String name, String text) {
    if (scanner == null) {
      initParser(text);
    } else {
      reinitParser(text);
    }
    // Runs after either setup branch, so the names always belong to the new text.
    scanner.setSourceName(name);
    parser.setFilename(name);
  }

  private void initParser(String text) {
    StringReader reader = new StringReader(text);
    scanner = new CharSetLexer(reader);
    parser = new CharSetParser(scanner);
    scanner.setErrorHandler(errorHandler);
    parser.setHandler(errorHandler);
  }

  private void reinitParser(String text) {
    StringReader reader = new StringReader(text);
    // A new reader alone is not enough; the old lookahead and token buffer would still hold tokens
    // from the previous text.
    scanner.setReader(new ParseState(new CharStream(reader)));
    parser.resetLookahead();
    parser.setTokenBuffer(new TokenBuffer(scanner));
    errorHandler.reset();
  }

  public FontRange parse(String name, String text) throws FontRangeException {
    feed(name, text);
    FontRange range = null;
    try {
      range = parser.charSet();
    } catch (SourceParseException e) {
      errorHandler.addError(e);
    } catch (Exception e) {
      // Other exceptions are wrapped with the scanner's source name, line and column, so they
      // report like parse errors.
      errorHandler.addError(new SourceParseException(e.getMessage(),
          scanner.getSourceName(), scanner.getLine(), scanner.getPosition()));
    }
    // Checked even when charSet returns normally, because the lexer or parser may have reported
    // errors through the handler without throwing.
    if (!errorHandler.isOk()) {
      throw new FontRangeException(errorHandler.getErrors());
    }
    return range;
  }

}
