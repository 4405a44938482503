/*
 * Lets a keyword Hashtable be probed with the lexer's raw buffer characters without building a
 * String, while still matching keys made from strings. equals and hashCode read through charAt and
 * getLength, which use whichever of text or chars is set. Both apply the owning lexer's case rule,
 * and AbstractLexer.getKeywordValue reuses one such key for every lookup.
 */
package com.talvara;

/**
 * A hash key with either a string or character array name,
 * which compares equally to a similar key, and the same hashcode.
 */
public class KeywordKey {

    private String text;

    private char[] chars;

    private int length;

    private AbstractLexer parser;

    public KeywordKey(AbstractLexer parser) {
        this.parser = parser;
    }

    public KeywordKey(String name, AbstractLexer parser) {
        this.parser = parser;
        setText(name);
    }

    private final char charAt(int i) {
        return text != null ? text.charAt(i) : chars[i];
    }

    public boolean equals(Object obj) {
        // A String argument is wrapped in a key with the same lexer, so the comparison follows
        // that lexer's case rule.
        if (!(obj instanceof KeywordKey) && !(obj instanceof String)) {
            return false;
        }
        KeywordKey buf;
        if (obj instanceof String) {
            buf = new KeywordKey((String) obj, parser);
        } else {
            buf = (KeywordKey) obj;
        }
        int len = getLength();
        if (buf.getLength() != len) {
            return false;
        }
        if (parser.isCaseSensitive()) {
            for (int i = 0; i < len; ++i) {
                if (charAt(i) != buf.charAt(i)) {
                    return false;
                }
            }
            return true;
        } else {
            for (int i = 0; i < len; ++i) {
                if (parser.foldCase(charAt(i)) != parser.foldCase(buf.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    public int hashCode() {
        int h = 0;
        int len = getLength();
        if (parser.isCaseSensitive()) {
            for (int i = 0; i < len; ++i) {
                // The hash folds the same characters that equals compares, so equal keys hash
                // alike: case-sensitive ab gives 151*97+98 = 14745, and with folding, AB gives the
                // same 14745.
                h = 0x97 * h + charAt(i);		// 151 is prime
            }
        } else {
            for (int i = 0; i < len; ++i) {
                h = 0x97 * h + parser.foldCase(charAt(i));
            }
        }
        return h;
    }

    private final int getLength() {
        return text != null ? text.length() : length;
    }

    /**
     * The array is kept by reference and only its first length chars count; clearing text makes
     * charAt and getLength read from it.
     */
    public void setChars(char[] chars, int length) {
        this.chars = chars;
        this.length = length;
        this.text = null;
    }

    public void setText(String text) {
        this.text = text;
        this.chars = null;
    }

}
