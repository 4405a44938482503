/*
 * Builds a lexer error message from the found and expected characters, or from the expected range,
 * and takes the source name, line and position from the lexer.
 */
package com.talvara;

/**
 * A character that does not match the one (or the range) the lexer expects.
 */
public class MismatchedCharException extends SourceParseException {

    public MismatchedCharException(char found, char expected, boolean not, AbstractLexer p) {
        super("expecting " + quote(expected) + ", found " + quote(found),
                p.getSourceName(), p.getLine(), p.getPosition());
    }

    public MismatchedCharException(char found, char lo, char hi, boolean not, AbstractLexer p) {
        super("expecting a character in " + quote(lo) + ".." + quote(hi) + ", found " + quote(found),
                p.getSourceName(), p.getLine(), p.getPosition());
    }

    private static String quote(char c) {
        // The char U+FFFF is shown as end of input and any other char is quoted, so finding b
        // where a was expected reads: expecting 'a', found 'b'.
        return c == '\uffff' ? "end of input" : "'" + c + "'";
    }
}
