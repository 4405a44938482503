/*
 * Turns a stream of characters into set-list tokens, one per call to evaluate. Each call looks at
 * the next character, consumes the characters that make up one token and returns it. Whitespace is
 * skipped inside the same call, so it never yields a token. Syntax errors are recorded in the
 * ErrorSink from setErrorHandler, after which scanning goes on; with no sink they are thrown
 * wrapped. Failures of the underlying stream surface as WrappedIOException or ScriptException.
 */
package com.talvara;

import java.io.Reader;

/**
 * Lexer of character-set lists (the text form of FontRange) for CharSetParser. Tokens: a single character
 * (21, a backslash escapes the next character, a backslash-u escape gives the character of four hex
 * digits), a decimal character code (22), ',' (23), '[' (24), ']' (25), '-' (26), the words ALL
 * (27) and DEFINED (28), and EOF (1). Whitespace is skipped. Errors go to the error handler and the
 * offending character is skipped.
 */
public class CharSetLexer extends AbstractLexer {

    /**
     * While this is null, a syntax error leaves evaluate wrapped in WrappedParseException instead
     * of being recorded.
     */
    private ErrorSink errorHandler = null;

    public CharSetLexer(Reader reader) {
        super(new ParseState(new CharStream(reader)));
    }

    public void setErrorHandler(ErrorSink handler) {
        this.errorHandler = handler;
    }

    /**
     * Each pass of the loop starts a new token. Blanks and newlines continue the loop instead of
     * returning, so a run of them produces no token. A newline is consumed before newLine is
     * called so that line counting moves on.
     */
    public BaseToken evaluate() throws ScriptException {
        for (;;) {
            startToken();
            try {
                try {
                    char c = peek(1);
                    switch (c) {
                    case ' ':
                    case '\t':
                    case '\r':
                        consume();
                        continue;
                    case '\n':
                        consume();
                        newLine();
                        continue;
                    case ',':
                        consume();
                        return createToken(23, ",");
                    case '[':
                        consume();
                        return createToken(24, "[");
                    case ']':
                        consume();
                        return createToken(25, "]");
                    case '-':
                        consume();
                        return createToken(26, "-");
                    case '\\':
                        return createToken(21, String.valueOf(readEscape()));
                    // This is the end marker that CharStream appends once the reader returns -1,
                    // so it becomes the EOF token.
                    case '\uffff':
                        return createToken(1, null);
                    default:
                        // peek(1) still holds the first digit here, so the loop consumes it and
                        // every digit after it, and the consumed digits form the text. For "123,",
                        // NUMBER "123" is returned and the comma is left for the next call.
                        if (c >= '0' && c <= '9') {
                            while (peek(1) >= '0' && peek(1) <= '9') {
                                consume();
                            }
                            return createToken(22, buffer.toString());
                        }
                        // A word needs two letters in a row, so a lone letter such as "a," falls
                        // through to the single-character case below. Words are compared ignoring
                        // case, and any other word, such as "AB", is an error.
                        if (Character.isLetter(c) && Character.isLetter(peek(2))) {
                            while (Character.isLetter(peek(1))) {
                                consume();
                            }
                            String word = buffer.toString();
                            if (word.equalsIgnoreCase("ALL")) {
                                return createToken(27, word);
                            }
                            if (word.equalsIgnoreCase("DEFINED")) {
                                return createToken(28, word);
                            }
                            throw new SourceParseException("unexpected word: " + word, getSourceName(),
                                    reader.maxY, reader.maxX);
                        }
                        // Any other character, including a single letter, is consumed and returned
                        // as it is.
                        consume();
                        return createToken(21, String.valueOf(c));
                    }
                } catch (SourceParseException ex) {
                    // With a sink, the error is recorded and the loop scans on for the next token
                    // instead of returning.
                    if (errorHandler == null) {
                        throw new WrappedParseException(ex);
                    }
                    errorHandler.addError(ex);
                }
            } catch (CharStreamException ex) {
                // An I/O failure of the reader is unwrapped and rethrown. Any other stream failure
                // keeps only its message.
                if (ex instanceof CharStreamIOException) {
                    throw new WrappedIOException(((CharStreamIOException) ex).cause);
                }
                throw new ScriptException(ex.getMessage());
            }
        }
    }

    /**
     * After the backslash, 'u' takes four hex digits through parseHex, and any other character is
     * taken literally. So "\," yields a SINGLE_CHARACTER token holding a comma, not COMMA. A
     * backslash at end of input is an error.
     */
    private char readEscape() throws SourceParseException, CharStreamException {
        expectChar('\\');
        if (peek(1) == 'u') {
            consume();
            return (char) parseHex(4);
        }
        if (peek(1) == '\uffff') {
            throw new NoViableCharException(peek(1), getSourceName(), getLine(), getPosition());
        }
        char c = peek(1);
        consume();
        return c;
    }

    /**
     * Sets the token's text after creating it. EOF is given null text.
     */
    private BaseToken createToken(int type, String text) {
        BaseToken token = createToken(type);
        token.setText(text);
        return token;
    }
}
