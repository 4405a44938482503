/*
 * Parses a comma-separated list of character literals and bracketed ranges into a FontRange, or a
 * lone token 27, which marks the range as negated, or token 28, which leaves it empty. charSet
 * drives parseItem, which passes each item to parseCharLiteral or parseRange. Each method catches
 * its own SourceParseException, reports it through the ErrorSink, skips one token and then skips
 * to a fixed follow set, so parsing goes on and a partial range is still returned. setHandler must
 * be called before parsing, since every error path ends in reportError.
 */
package com.talvara;

public class CharSetParser extends LookaheadParser
{
  private static Logger2 LOG;
  private boolean inLookahead = false;
  private ErrorSink handler = null;
  static Class classRef;

  static {
    Class clazz = classRef; if (clazz == null) { try { clazz = Class.forName("com.talvara.CharSetParser"); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }  classRef = clazz; }  LOG = LogFactory2.getLog(clazz);
  }

  /**
   * Indexed by token type, so the numbers in the switch cases below are positions in this array;
   * for example 23 is COMMA and 24 is LBRACKET.
   */
  public static final String[] tokenNames2 = { 
    "<0>", "EOF", "<2>", "NULL_TREE_LOOKAHEAD", "HTAB", "VTAB", "FF", "SPACE", "NBSPACE", "LF", "CR", "LS", 
    "PS", "SIMPLE_WHITE_SPACE", "LINE_TERMINATOR", "ASCII_DIGIT", "HEX_DIGIT", "ASCII_ESCAPE_CHARACTER", "UNICODE_ESCAPE_CHARACTER", "ESCAPE_SEQUENCE", "SINGLE_STRING_CHARACTER", "SINGLE_CHARACTER", 
    "NUMBER", "COMMA", "LBRACKET", "RBRACKET", "RANGE", "ALL", "DEFINED" };
  public static final LongBitSet followRangeItem;
  public static final LongBitSet followCharSeq;
  /**
   * Each follow set is passed to consumeUntil when the rule that owns it recovers from an error.
   */
  public static final LongBitSet followAtom = new LongBitSet(createFollowAtomBits());

  public void setHandler(ErrorSink hdlr)
  {
    this.handler = hdlr;
  }
  public void resetLookahead() {
    this.inLookahead = false;
  }
  public void reportError(SourceParseException wce) {
    this.handler.addError(wce);
  }

  protected CharSetParser(TokenStream lexer, int k) {
    super(lexer, k);
    this.tokenNames = tokenNames2;
  }
  public CharSetParser(TokenStream lexer) {
    // Two tokens of lookahead.
    this(lexer, 2);
  }
  public CharSetParser(ParserInputState state) {
    super(state, 2);
    this.tokenNames = tokenNames2;
  }

  public final FontRange charSet()
    throws SourceParseException, ScriptException
  {
    FontRange range = new FontRange();
    try
    {
      // This first switch only checks that the next token can start a char set. The second switch
      // does the parsing, so a bad first token fails before anything is matched.
      switch (LA(1)) {
      case 21:
      case 22:
      case 24:
        break;
      case 1:
        break;
      case 28:
        break;
      case 27:
        break;
      default:
        throw new NoViableTreeException(LT(1), getFilename());
      }
      switch (LA(1))
      {
      case 21:
      case 22:
      case 24:
        parseItem(range);

        // Items are joined by token 23, so a literal, a number and a bracketed range separated by
        // two commas parse as three items.
        while ((LA(1) == 23)) {
          match(23);
          parseItem(range);
        }

        break;
      // Token 1 (EOF) means empty input, which gives an empty range that is not negated.
      case 1:
        break;
      case 28:
        match(28);
        break;
      case 27:
        match(27);
        range.setNegated(true);
        break;
      default:
        throw new NoViableTreeException(LT(1), getFilename());
      }
    }
    catch (SourceParseException ex) {
      // On error the range built so far is still returned.
      reportError(ex);
      consume();
      consumeUntil(followRangeItem);
    }
    return range;
  }

  public final void parseItem(FontRange range)
    throws SourceParseException, ScriptException
  {
    int ASCII_DIGIT = 0;
    try {
      switch (LA(1))
      {
      case 21:
      case 22:
        ASCII_DIGIT = parseCharLiteral();
        // The int is narrowed to a 16-bit char, so NUMBER 65 adds 'A'.
        range.add((char)ASCII_DIGIT);
        break;
      case 24:
        parseRange(range);
        break;
      default:
        throw new NoViableTreeException(LT(1), getFilename());
      }
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(followCharSeq);
    }
  }

  public final int parseCharLiteral()
    throws SourceParseException, ScriptException
  {
    int ASCII_DIGIT = 0;
    BaseToken t = null;
    BaseToken hex = null;
    try
    {
      switch (LA(1)) {
      case 21:
        t = LT(1);
        match(21);
        // A SINGLE_CHARACTER token yields the code of the first character of its text.
        ASCII_DIGIT = t.getText().charAt(0);
        break;
      case 22:
        hex = LT(1);
        match(22);
        // A NUMBER token is read as a decimal int.
        ASCII_DIGIT = Integer.parseInt(hex.getText());
        break;
      default:
        throw new NoViableTreeException(LT(1), getFilename());
      }
    }
    catch (SourceParseException ex)
    {
      reportError(ex);
      consume();
      consumeUntil(followAtom);
    }
    return ASCII_DIGIT;
  }

  public final void parseRange(FontRange range)
    throws SourceParseException, ScriptException
  {
    int first = 0; int last = 0;
    try {
      // Expects LBRACKET, a literal, RANGE, a literal, then RBRACKET. addRange runs only if all
      // five match; for example, bounds 65 and 90 pass 'A' and 'Z'.
      match(24);
      first = parseCharLiteral();
      match(26);
      last = parseCharLiteral();
      match(25);
      range.addRange((char)first, (char)last);
    }
    catch (SourceParseException ex) {
      reportError(ex);
      consume();
      consumeUntil(followCharSeq);
    }
  }

  private static final long[] createFollowCharSeqBits() {
    long[] data = { 2L, 0L };
    return data;
  }

  private static final long[] createTokenNameBits() {
    long[] data = { 8388610L, 0L };
    return data;
  }

  private static final long[] createFollowAtomBits() {
    long[] data = { 109051906L, 0L };
    return data;
  }

  static
  {
    followRangeItem = new LongBitSet(createFollowCharSeqBits());
    followCharSeq = new LongBitSet(createTokenNameBits());
  }
}
