/*
 * Builds a parser error from the offending token, keeps the token in the public field, and hands
 * the base exception the file name with the token's end and start.
 */
package com.talvara;

/**
 * The parser found a token other than the one (or one of the set) it expects.
 */
public class MismatchedTokenException extends SourceParseException {

    public BaseToken token;

    public MismatchedTokenException(String[] names, BaseToken tok, int expected, boolean not, String file) {
        super("unexpected token: " + tok.getText() + ", expecting " + name(names, expected),
                file, tok.getEnd(), tok.getStart());
        token = tok;
    }

    public MismatchedTokenException(String[] names, BaseToken tok, LongBitSet expected, boolean not, String file) {
        super("unexpected token: " + tok.getText(), file, tok.getEnd(), tok.getStart());
        token = tok;
    }

    private static String name(String[] names, int type) {
        // Falls back to the number in angle brackets when names is null, the index is negative or
        // past the end, or the entry is null, so type 7 with three names gives <7>.
        return names != null && type >= 0 && type < names.length && names[type] != null ? names[type] : "<" + type + ">";
    }
}
