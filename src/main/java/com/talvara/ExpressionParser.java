/*
 * Token source that checks, through a shared TokenQueue, whether the coming tokens form a DIV- and
 * COLON-separated run followed by an IDENT, and if so merges them into one PATH token. evaluate
 * asks looksLikeArrow, which peeks ahead through scanBlockEnd and isTerminator. On a match,
 * collectText drains the buffered tokens. Otherwise the next queued token is returned as is. The
 * peek position is state shared by these methods, so where rewindPeek is called decides which
 * tokens the next peek examines.
 */
package com.talvara;

public class ExpressionParser implements ChainedTokenStream {
  protected static Logger2 log = LogFactory2.getLog(ExpressionParser.class);

  protected TokenStream scanner;
  protected TokenQueue lookahead;

  public ExpressionParser(TokenStream scanner) {
    this.scanner = scanner;
    this.lookahead = new TokenQueue(scanner);
  }

  /**
   * Drops any buffered lookahead tokens.
   */
  public void reset() {
    lookahead.clear();
  }

  public TokenStream getInner() {
    return scanner;
  }

  public BaseToken evaluate() {
    if (looksLikeArrow()) {
      return collectText();
    } else {
      return lookahead.next();
    }
  }

  // Joins the text of all buffered tokens into a single token of type 104
  private BaseToken collectText() {
    StringBuffer buffer = new StringBuffer();

    lookahead.rewindPeek();

    BaseToken[] fetched = lookahead.drain();
    int count = fetched.length;

    for (int i = 0; i < count; i++) {
      buffer.append(fetched[i].getText());
    }

    BaseToken textToken = new Token(buffer.toString());
    textToken.setIndex(ActionScriptLexer.PATH);
    // Start, end and name come from the first fetched token only. drain must return at least
    // one token, or fetched[0] throws.
    textToken.setStart(fetched[0].getStart());
    textToken.setEnd(fetched[0].getEnd());
    textToken.setName(fetched[0].getName());

    return textToken;
  }

  /**
   * Consumes one peek. DOTDOT or IDENT give true, COLON also rewinds the peek position before
   * giving true, and any other kind gives false.
   */
  private final boolean isTerminator() {
    switch (lookahead.peekNext().getIndex()) {
      case ActionScriptLexer.DOTDOT:
      case ActionScriptLexer.IDENT:
        return true;

      case ActionScriptLexer.COLON:
        lookahead.rewindPeek();

        return true;

      default:
        return false;
    }
  }

  /**
   * Once a first terminator is peeked, the loop keeps peeking: a COLON returns true, a DIV
   * followed by another terminator continues, and anything else ends with false. From the peek
   * position, IDENT DIV IDENT COLON returns true, while IDENT DIV PLUS returns false.
   */
  private final boolean scanBlockEnd() {
    if (isTerminator()) {
      boolean stop;

      do {
        BaseToken token = lookahead.peekNext();
        int tokenType = token.getIndex();

        if (tokenType == ActionScriptLexer.COLON)
          return true;

        stop = (token.getIndex() == ActionScriptLexer.DIV) ? isTerminator() : false;
      } while (stop);
    }

    return false;
  }

  /**
   * True only when scanBlockEnd reaches a COLON and the next token peeked is an IDENT. A leading
   * DIV scans on from the token after it without rewinding, while DOTDOT or IDENT rewind first.
   */
  private final boolean looksLikeArrow() {
    BaseToken token = lookahead.peekNext();

    boolean scanSuccess = false;

    switch (token.getIndex()) {
      case ActionScriptLexer.DIV:
        scanSuccess = scanBlockEnd();
        break;

      case ActionScriptLexer.DOTDOT:
      case ActionScriptLexer.IDENT:
        lookahead.rewindPeek();

        scanSuccess = scanBlockEnd();
        break;

      default:
        break;
    }

    boolean isArrow = false;

    if (scanSuccess) {
      token = lookahead.peekNext();
      isArrow = (token.getIndex() == ActionScriptLexer.IDENT);
    }

    return isArrow;
  }
}
