/*
 * Turns source characters into tokens for the ActionScript parser. In evaluate, startToken clears
 * the text buffer and records the start position. The first peeked character then picks a parse
 * method, which consumes characters and sets currentToken through makeToken; input that yields no
 * token leaves currentToken null and the loop reads on. setConfig fills the keyword table that
 * parseIdentifier consults through getKeywordValue, so until it runs every word comes out as
 * IDENT. Scan errors go to the error handler when one is set and are thrown otherwise, and stream
 * failures are rethrown as script exceptions.
 */
package com.talvara;

import java.util.Hashtable;

/**
 * The ActionScript lexer of player versions 5 to 7 (the config's version decides the keywords):
 * each evaluate call returns the next token, chosen by its first character. Whitespace and
 * comments are skipped; a line end gives a NEWLINE token, which TokenFilter turns into ';' where a
 * statement may end (or which is dropped in strict mode). String tokens hold their text with the
 * escapes (including the unicode escapes) resolved. A character that starts no token is reported to
 * the error handler and skipped.
 */
public class ActionScriptLexer extends AbstractLexer {

    // Token types. TokenFilter (1, 6, 7, 8, 9, 11, 12, 13, 48, 51, 73, 98..143) and
    // ExpressionParser (5, 36, 98, 103, 104) and IncludeHandler (102, 291) rely on these numbers.
    public static final int EOF = 1, DIV = 5, LBRACE = 6, RBRACE = 7, COMMA = 8, DOT = 9,
        LBRACKET = 10, RPAREN = 11, SEMI = 12, LPAREN = 13, ASSIGN = 14, PLUS = 15, MINUS = 16,
        STAR = 17, MOD = 18, LT = 19, GT = 20, LE = 21, GE = 22, EQ = 23, NE = 24, SEQ = 25,
        SNE = 26, LAND = 27, LOR = 28, LNOT = 29, BNOT = 30, BAND = 31, BOR = 32, BXOR = 33,
        SHL = 34, SHR = 35, COLON = 36, USHR = 37, QUESTION = 38, PLUS_ASSIGN = 39,
        MINUS_ASSIGN = 40, STAR_ASSIGN = 41, DIV_ASSIGN = 42, MOD_ASSIGN = 43, BAND_ASSIGN = 44,
        BOR_ASSIGN = 45, BXOR_ASSIGN = 46, SHL_ASSIGN = 47, RBRACKET = 48, SHR_ASSIGN = 49,
        USHR_ASSIGN = 50, INCDEC = 51,
        ADD = 60, AND = 61, OR = 62, NOT = 63, EQ_W = 64, NE_W = 65, LT_W = 66, GT_W = 67,
        LE_W = 68, GE_W = 69, INSTANCEOF = 70, TYPEOF = 71, VOID = 72, NEWLINE = 73,
        DOTDOT = 98, NUMBER = 99, STRING = 102, IDENT = 103, PATH = 104, TRUE = 107, FALSE = 108,
        NULL = 110, UNDEFINED = 111, BREAK = 115, RETURN = 116, ELSE = 117, IF = 118, FOR = 119,
        DO = 120, WHILE = 121, IN = 122, WITH = 123, SWITCH = 124, CASE = 125, DEFAULT = 126,
        FUNCTION = 127, CONTINUE = 132, VAR = 134, NEW = 142, DELETE = 143, CLASS = 144,
        INTERFACE = 145, EXTENDS = 146, IMPLEMENTS = 147, TRY = 148, CATCH = 149, FINALLY = 150,
        THROW = 151, IMPORT = 152, STATIC = 153, PUBLIC = 154, PRIVATE = 155, DYNAMIC = 156,
        INTRINSIC = 157, INCLUDE = 291;

    /**
     * Indexed by token type and sized 292 so that INCLUDE (291) fits; types without an entry below
     * stay null.
     */
    public static final String[] tokenNames = new String[292];

    static {
        // Each pair is the type number as text and the name shown for it, so the static block can
        // fill tokenNames by index.
        String[][] names = {
            {"1", "end of input"}, {"5", "'/'"}, {"6", "'{'"}, {"7", "'}'"}, {"8", "','"},
            {"9", "'.'"}, {"10", "'['"}, {"11", "')'"}, {"12", "';'"}, {"13", "'('"},
            {"14", "'='"}, {"36", "':'"}, {"38", "'?'"}, {"48", "']'"}, {"73", "new line"},
            {"99", "number"}, {"102", "string"}, {"103", "identifier"}, {"104", "path"},
            {"121", "'while'"}, {"149", "'catch'"}, {"291", "#include"}};
        for (int i = 0; i < names.length; i++) {
            // The number text is parsed to reach the slot, so a pair with a non-numeric first
            // entry would fail the class's static initialisation with NumberFormatException.
            tokenNames[Integer.parseInt(names[i][0])] = names[i][1];
        }
    }

    /**
     * Read by setConfig for its version, which decides the keyword set.
     */
    protected ActionCompiler config;

    /**
     * While this is null, evaluate does not recover from a SourceParseException; it throws it
     * wrapped instead.
     */
    protected ErrorSink errorHandler = null;

    public ActionScriptLexer(LookaheadBuffer buffer) {
        // The lookahead buffer is wrapped in a fresh ParseState that holds the position counters.
        // The keyword table starts empty until setConfig fills it.
        super(new ParseState(buffer));
        keywords = new Hashtable();
    }

    /**
     * Sets the version settings; the keywords follow the version (class, interface, try and the
     * other ActionScript 2 words only from 7).
     */
    public void setConfig(ActionCompiler config) {
        this.config = config;
        // Clearing first means a later call with a lower version drops the version 7 words instead
        // of keeping them.
        keywords.clear();
        String[] words = {"add", "and", "or", "not", "eq", "ne", "lt", "gt", "le", "ge",
            "instanceof", "typeof", "void", "true", "false", "null", "undefined", "break",
            "return", "else", "if", "for", "do", "while", "in", "with", "switch", "case",
            "default", "function", "continue", "var", "new", "delete"};
        // Parallel to words: entry i of types is the token type of entry i of words, and both
        // arrays hold 34 entries.
        int[] types = {ADD, AND, OR, NOT, EQ_W, NE_W, LT_W, GT_W, LE_W, GE_W, INSTANCEOF,
            TYPEOF, VOID, TRUE, FALSE, NULL, UNDEFINED, BREAK, RETURN, ELSE, IF, FOR, DO, WHILE,
            IN, WITH, SWITCH, CASE, DEFAULT, FUNCTION, CONTINUE, VAR, NEW, DELETE};
        for (int i = 0; i < words.length; i++) {
            // The keys are matched by getKeywordValue against the buffered token text through the
            // reused keyLookup.
            keywords.put(new KeywordKey(words[i], this), new Integer(types[i]));
        }
        // The class and the other ActionScript 2 words become keywords only for version 7 and up;
        // below that they lex as IDENT.
        if (config.version >= 7) {
            String[] words2 = {"class", "interface", "extends", "implements", "try", "catch",
                "finally", "throw", "import", "static", "public", "private", "dynamic", "intrinsic"};
            int[] types2 = {CLASS, INTERFACE, EXTENDS, IMPLEMENTS, TRY, CATCH, FINALLY, THROW,
                IMPORT, STATIC, PUBLIC, PRIVATE, DYNAMIC, INTRINSIC};
            for (int i = 0; i < words2.length; i++) {
                keywords.put(new KeywordKey(words2[i], this), new Integer(types2[i]));
            }
        }
    }

    public void setErrorHandler(ErrorSink handler) {
        this.errorHandler = handler;
    }

    public BaseToken evaluate() throws ScriptException {
        // The loop repeats after whitespace, comments without a token, skipped directives and
        // recovered errors, and it returns once a token is set.
        for (;;) {
            // Resetting here gives every pass a fresh text buffer and a start position for
            // createToken, so skipped characters do not leak into the next token.
            startToken();
            currentToken = null;
            try {
                try {
                    char c = peek(1);
                    switch (c) {
                    // Each whitespace character, including the no-break space, is consumed on its
                    // own pass with no token made.
                    case ' ':
                    case '\t':
                    case '\f':
                    case '\r':
                    case '\u00a0':
                        consume();
                        break;
                    case '\n':
                        // consume advances the column and newLine then moves to the next line at
                        // column 1. The token's position was fixed by startToken, so it points at
                        // the newline itself.
                        consume();
                        newLine();
                        currentToken = makeToken(NEWLINE, "\n");
                        break;
                    case '"':
                    case '\'':
                        // The opening quote is passed in so that only the same quote character
                        // closes the string.
                        parseString(c);
                        break;
                    case '#':
                        parseDirective();
                        break;
                    case '/':
                        // A line comment is consumed up to the newline but not past it, so the
                        // next pass still yields the NEWLINE token.
                        if (peek(2) == '/') {
                            while (peek(1) != '\n' && peek(1) != '\uffff') {
                                consume();
                            }
                        } else if (peek(2) == '*') {
                            parseComment();
                        } else {
                            parseOperator();
                        }
                        break;
                    case '.':
                        // ".5" lexes as a number and ".." as DOTDOT; a lone '.' goes to
                        // parseOperator.
                        if (peek(2) >= '0' && peek(2) <= '9') {
                            parseNumber();
                        } else if (peek(2) == '.') {
                            expectString("..");
                            currentToken = makeToken(DOTDOT, "..");
                        } else {
                            parseOperator();
                        }
                        break;
                    case '\uffff':
                        currentToken = makeToken(EOF, "end of input");
                        break;
                    default:
                        // Digits start numbers. Identifiers start with any Unicode letter, '_' or
                        // '$'. Anything else is tried as an operator.
                        if (c >= '0' && c <= '9') {
                            parseNumber();
                        } else if (isIdentifierStart(c)) {
                            parseIdentifier();
                        } else {
                            parseOperator();
                        }
                    }
                    if (currentToken == null) {
                        continue;
                    }
                    return currentToken;
                } catch (SourceParseException ex) {
                    if (errorHandler == null) {
                        throw new WrappedParseException(ex);
                    }
                    errorHandler.addError(ex);
                    if (peek(1) != '\uffff' && peek(1) != '\n') {
                        consume();
                    }
                }
            } catch (CharStreamException ex) {
                // An I/O failure keeps its cause; any other stream failure becomes a
                // ScriptException carrying only its message.
                if (ex instanceof CharStreamIOException) {
                    throw new WrappedIOException(((CharStreamIOException) ex).cause);
                }
                throw new ScriptException(ex.getMessage());
            }
        }
    }

    protected static boolean isIdentifierStart(char c) {
        // Character.isLetter accepts non-ASCII letters as well; digits may not start a name.
        return Character.isLetter(c) || c == '_' || c == '$';
    }

    protected static boolean isIdentifierPart(char c) {
        // The parser's isIdentifier also uses this and isIdentifierStart to decide whether a path
        // prefix is a plain name.
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    protected final void parseIdentifier() throws SourceParseException, CharStreamException {
        // The first character is consumed here as well, since only peek checked it before the
        // call.
        while (isIdentifierPart(peek(1))) {
            consume();
        }
        // A buffered word found in the keyword table takes that keyword's type; any other word
        // falls back to IDENT. The token text is the word as buffered.
        currentToken = makeToken(getKeywordValue(IDENT), buffer.toString());
    }

    /** Decimal numbers with fraction and exponent, and hexadecimal numbers (0x1F). */
    protected final void parseNumber() throws SourceParseException, CharStreamException {
        // The "0x" prefix stays in the token text ("0x1F" gives NUMBER "0x1F"); the parser's
        // number method strips it.
        if (peek(1) == '0' && (peek(2) == 'x' || peek(2) == 'X')) {
            consume();
            consume();
            // At least one hex digit must follow the prefix; "0xg" fails at the 'g' with the
            // position of that character.
            if (Character.digit(peek(1), 16) < 0) {
                throw new NoViableCharException(peek(1), getSourceName(), getLine(), getPosition());
            }
            while (Character.digit(peek(1), 16) >= 0) {
                consume();
            }
        } else {
            while (peek(1) >= '0' && peek(1) <= '9') {
                consume();
            }
            // A '.' followed by another '.' is left for the next token, so "1..2" lexes as "1" and
            // then "..". "3.14" lexes as digits, the point, then the fraction; "1." with no digits
            // after it is also a number.
            if (peek(1) == '.' && peek(2) != '.') {
                consume();
                while (peek(1) >= '0' && peek(1) <= '9') {
                    consume();
                }
            }
            // An exponent needs at least one digit after its optional sign: "1e5" and "2E-3" lex,
            // but in "1ex" expectRange fails at the 'x'.
            if (peek(1) == 'e' || peek(1) == 'E') {
                consume();
                if (peek(1) == '+' || peek(1) == '-') {
                    consume();
                }
                expectRange('0', '9');
                while (peek(1) >= '0' && peek(1) <= '9') {
                    consume();
                }
            }
        }
        // The token text is the number as written; its value is worked out by the parser.
        currentToken = makeToken(NUMBER, buffer.toString());
    }

    /** A quoted string; its token text is the string's value. */
    protected final void parseString(char quote) throws SourceParseException, CharStreamException {
        // The decoded characters go here because the token buffer also collects the quotes and the
        // raw backslash escapes.
        StringBuffer value = new StringBuffer();
        expectChar(quote);
        for (;;) {
            char c = peek(1);
            if (c == quote) {
                consume();
                break;
            }
            // A newline or the end of input inside a string is an error placed at the line and
            // column where the string started.
            if (c == '\uffff' || c == '\n') {
                throw new SourceParseException("unterminated string", getSourceName(),
                        reader.maxY, reader.maxX);
            }
            if (c == '\\') {
                // parseEscape consumes the backslash and everything after it, returning the one
                // character it stands for.
                value.append(parseEscape());
            } else {
                consume();
                value.append(c);
            }
        }
        currentToken = makeToken(STRING, value.toString());
    }

    /** An escape: \n \r \t \b \f, \\uXXXX, \\xXX, or the escaped character itself. */
    protected final char parseEscape() throws SourceParseException, CharStreamException {
        expectChar('\\');
        // This is the character after the backslash; it picks the escape kind.
        char c = peek(1);
        switch (c) {
        case 'n':
            consume();
            return '\n';
        case 'r':
            consume();
            return '\r';
        case 't':
            consume();
            return '\t';
        case 'b':
            consume();
            return '\b';
        case 'f':
            consume();
            return '\f';
        case 'u':
            consume();
            return (char) parseHex(4);
        case 'x':
            consume();
            return (char) parseHex(2);
        // A backslash as the last character of the input has nothing to escape, so it is reported
        // at the current position.
        case '\uffff':
            throw new NoViableCharException(c, getSourceName(), getLine(), getPosition());
        default:
            // Any other character, including a quote, a backslash or a newline, stands for itself.
            consume();
            return c;
        }
    }

    /** A block comment; one that spans lines counts as a line end. */
    protected final void parseComment() throws SourceParseException, CharStreamException {
        // This records whether the comment crossed a line end, so that a comment spanning lines
        // can still end a statement through a NEWLINE token.
        boolean lines = false;
        expectString("/*");
        // A newline inside the comment calls newLine, so later line numbers stay right.
        while (!(peek(1) == '*' && peek(2) == '/')) {
            if (peek(1) == '\uffff') {
                throw new SourceParseException("unterminated comment", getSourceName(),
                        reader.maxY, reader.maxX);
            }
            if (peek(1) == '\n') {
                consume();
                newLine();
                lines = true;
            } else {
                consume();
            }
        }
        expectString("*/");
        // A comment on one line yields no token, so evaluate goes on to the next character.
        if (lines) {
            currentToken = makeToken(NEWLINE, "\n");
        }
    }

    /** #include gives an INCLUDE token (the file name follows as a string); other lines are skipped. */
    protected final void parseDirective() throws SourceParseException, CharStreamException {
        expectChar('#');
        // The '#' is already in the buffer, so the word compared below includes it.
        while (isIdentifierPart(peek(1))) {
            consume();
        }
        String word = buffer.toString();
        if (word.equals("#include")) {
            currentToken = makeToken(INCLUDE, word);
        } else {
            // Other directives are skipped to the end of their line. The newline is left in place
            // so that it still yields its token.
            while (peek(1) != '\n' && peek(1) != '\uffff') {
                consume();
            }
        }
    }

    /**
     * The first entry the input starts with wins, so an operator must come before every shorter
     * one that is a prefix of it. For input ">>=", the entries ">>>=" and ">>>" fail at the third
     * character before ">>=" matches.
     */
    private static final String[] OPERATORS = {">>>=", "===", "!==", ">>>", "<<=", ">>=",
        "==", "!=", "<=", ">=", "&&", "||", "++", "--", "+=", "-=", "*=", "/=", "%=", "&=", "|=",
        "^=", "<<", ">>", "{", "}", "(", ")", "[", "]", ";", ",", ".", ":", "?", "=", "+", "-",
        "*", "/", "%", "<", ">", "!", "~", "&", "|", "^"};

    /**
     * Parallel to OPERATORS. "++" and "--" share INCDEC, and the parser tells them apart by the
     * token text.
     */
    private static final int[] OPERATOR_TYPES = {USHR_ASSIGN, SEQ, SNE, USHR, SHL_ASSIGN,
        SHR_ASSIGN, EQ, NE, LE, GE, LAND, LOR, INCDEC, INCDEC, PLUS_ASSIGN, MINUS_ASSIGN,
        STAR_ASSIGN, DIV_ASSIGN, MOD_ASSIGN, BAND_ASSIGN, BOR_ASSIGN, BXOR_ASSIGN, SHL, SHR,
        LBRACE, RBRACE, LPAREN, RPAREN, LBRACKET, RBRACKET, SEMI, COMMA, DOT, COLON, QUESTION,
        ASSIGN, PLUS, MINUS, STAR, DIV, MOD, LT, GT, LNOT, BNOT, BAND, BOR, BXOR};

    /** The longest operator or punctuation that the input starts with. */
    protected final void parseOperator() throws SourceParseException, CharStreamException {
        for (int i = 0; i < OPERATORS.length; i++) {
            String op = OPERATORS[i];
            boolean match = true;
            for (int j = 0; j < op.length() && match; j++) {
                match = peek(j + 1) == op.charAt(j);
            }
            if (match) {
                expectString(op);
                currentToken = makeToken(OPERATOR_TYPES[i], op);
                return;
            }
        }
        // Nothing has been consumed, so evaluate's recovery skips the offending character.
        throw new NoViableCharException(peek(1), getSourceName(), getLine(), getPosition());
    }

    protected BaseToken makeToken(int type, String text) {
        // createToken takes its position from startToken, so the token spans from where this pass
        // began.
        BaseToken token = createToken(type);
        token.setText(text);
        token.setName(getSourceName());
        return token;
    }
}
