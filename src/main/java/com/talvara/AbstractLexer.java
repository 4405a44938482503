package com.talvara;

import java.util.Hashtable;

/**
 * The AbstractLexer class provides low-level methods for use by lexers that
 * read characters through a ParseState.
 */
public abstract class AbstractLexer implements TokenStream {

    /**
     * Token objects come from here in createToken; the constructor installs a default and
     * setTokenFactory replaces it.
     */
    protected TokenFactory tokenFactory;	/* used to create tokens */

    /**
     * When false, peek returns lower-cased characters, so expectChar, expectString, expectRange
     * and skipUntil compare folded text, while consume still buffers the unfolded character.
     */
    protected boolean rawChars = true;

    protected boolean caseSensitive = true;

    protected Hashtable keywords;		/* set of keywords for the language */

    protected ParseState reader;		/* source reader */

    protected int tabWidth = 8;			/* default tab width */

    protected boolean ended = false;

    protected BaseToken currentToken = null;

    protected CharBuilder buffer;		/* used to accumulate token text */

    protected KeywordKey keyLookup;

    protected boolean buffering = true; /* true if chars are to be saved */

    protected int mark = 0;

    public AbstractLexer() {
        super();
        buffer = new CharBuilder();
        /* keyLookup is reused to look up the buffered text in the keyword table */
        keyLookup = new KeywordKey(this);
        setTokenFactory(new DefaultTokenFactory());
    }

    public AbstractLexer(ParseState reader) {
        this();
        this.reader = reader;
    }

    /**
     * Appends a character to the token buffer, unless buffering is disabled.
     * @param c the character to be appended.
     */
    public void appendChar(char c) {
        if (buffering) {
            buffer.append(c);
        }
    }

    /**
     * Consumes the current character.
     */
    public void consume() throws CharStreamException {
        // Characters are buffered and the column advanced only at depth 0; at any other depth the
        // character is still consumed from the pool.
        if (reader.depth == 0) {
            char c = peek(1);
            if (rawChars) {
                appendChar(c);
            } else {
                appendChar(reader.pool.lookahead(1));
            }
            // A tab moves the column to the next tab stop instead of by one.
            if (c == '\t') {
                skipTab();
            } else {
                reader.minX++;
            }
        }
        reader.pool.consume();
    }

    /**
     * Consumes characters from the input source until the
     * current character is present in the specified set
     * or the end of input is reached.
     * @param set the set of characters to stop at
     */
    public void skipUntil(LongBitSet set) throws CharStreamException {
        while (peek(1) != '\uffff' && !set.get(peek(1))) {
            consume();
        }
    }

    /**
     * Indicates whether keywords are case-sensitive
     */
    public final boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Returns the character index of the next character to be read.
     * Character indexes start at 1.
     */
    public int getPosition() {
        return reader.minX;
    }

    /**
     * Sets the character index of the next character to be read.
     * @param position the new character position of the input stream.
     */
    public void setPosition(int position) {
        reader.minX = position;
    }

    public String getSourceName() {
        return reader.label;
    }

    /**
     * Returns the source reader currently in use.
     */
    public ParseState getReader() {
        return reader;
    }

    public void setReader(ParseState reader) {
        this.reader = reader;
    }

    /**
     * Returns the input line index of the input stream.
     */
    public int getLine() {
        return reader.minY;
    }

    /**
     * i counts from 1 for the next unread character.
     */
    public char peek(int i) throws CharStreamException {
        if (rawChars) {
            return reader.pool.lookahead(i);
        } else {
            return foldCase(reader.pool.lookahead(i));
        }
    }

    /**
     * The start and end come from maxX and maxY, which startToken set, so startToken must run
     * before the token's characters are consumed.
     */
    protected BaseToken createToken(int index) {
        BaseToken token = tokenFactory.newToken();
        token.setIndex(index);
        token.setStart(reader.maxX);
        token.setEnd(reader.maxY);
        return token;
    }

    public int getRemaining() {
        return reader.pool.mark();
    }

    /**
     * On a mismatch nothing is consumed; the exception carries the character found and the one
     * expected.
     */
    public void expectChar(char c) throws MismatchedCharException, CharStreamException {
        if (peek(1) != c) {
            throw new MismatchedCharException(peek(1), c, false, this);
        }
        consume();
    }

    /**
     * Characters matched before a mismatch stay consumed. An empty string consumes nothing.
     */
    public void expectString(String s) throws MismatchedCharException, CharStreamException {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (peek(1) != s.charAt(i)) {
                throw new MismatchedCharException(peek(1), s.charAt(i), false, this);
            }
            consume();
        }
    }

    /**
     * Both bounds are inclusive.
     */
    public void expectRange(char a, char b) throws MismatchedCharException, CharStreamException {
        if (peek(1) >= a && peek(1) <= b) {
            consume();
        } else {
            throw new MismatchedCharException(peek(1), a, b, false, this);
        }
    }

    /**
     * Reads that many hex digits (of an escape) as one number.
     */
    protected int parseHex(int digits) throws SourceParseException, CharStreamException {
        int code = 0;
        for (int i = 0; i < digits; i++) {
            int digit = Character.digit(peek(1), 16);
            if (digit < 0) {
                throw new NoViableCharException(peek(1), getSourceName(), getLine(), getPosition());
            }
            consume();
            code = code * 16 + digit;
        }
        return code;
    }

    /**
     * Signals the end of a text line. The source reader
     * position is updated accordingly.
     */
    public void newLine() {
        reader.minY++;
        // Columns start at 1, so a new line restarts there.
        reader.minX = 1;
    }

    /**
     * Skips whitespace up to the next tab stop.
     */
    public void skipTab() {
        // The column moves to the next multiple of tabWidth plus 1. With width 8, column 1 or 5
        // goes to 9 and column 9 goes to 17. A tabWidth of 0 would divide by zero.
        setPosition(((getPosition() - 1) / tabWidth + 1) * tabWidth + 1);
    }

    /**
     * Clears the token text and saves the current column and line as the token start for
     * createToken.
     */
    public void startToken() {
        buffer.setLength(0);
        reader.maxX = reader.minX;
        reader.maxY = reader.minY;
    }

    public void pushBack(int count) {
        reader.pool.rewind(count);
    }

    public void setRawChars(boolean enable) {
        rawChars = enable;
    }

    public void setSourceName(String name) {
        reader.label = name;
    }

    public void setTokenFactory(TokenFactory factory) {
        this.tokenFactory = factory;
    }

    public char foldCase(char c) {
        return Character.toLowerCase(c);
    }

    /**
     * Reuses keyLookup, which points straight at the buffer's array, so no key is allocated per
     * lookup. keywords must be set and hold Integer values; defval is returned when the text is
     * absent.
     */
    public int getKeywordValue(int defval) {
        keyLookup.setChars(buffer.getChars(), buffer.getLength());
        Integer value = (Integer) keywords.get(keyLookup);
        return value != null ? value.intValue() : defval;
    }

    /**
     * Allocates a new key, so unlike getKeywordValue it does not depend on the token buffer.
     */
    public int lookupKeyword(String literal, int defval) {
        KeywordKey key = new KeywordKey(literal, this);
        Integer value = (Integer) keywords.get(key);
        return value != null ? value.intValue() : defval;
    }

    /**
     * Initialization hook; does nothing by default.
     */
    public void init() throws ScriptException, CharStreamException {
    }

}
