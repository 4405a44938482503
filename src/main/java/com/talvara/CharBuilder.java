package com.talvara;

/**
 * Stores a character array of an autogrowing size.
 *
 */
public class CharBuilder {

    protected char[] chars = null;
    protected int count = 0;

    public CharBuilder() {
        chars = new char[50];
    }

    public final void append(char src) {
        if (count >= chars.length) {
            int newlength = chars.length;
            while (count >= newlength)
                newlength = newlength * 2;

            char newChars[] = new char[newlength];
            for (int i = 0; i < count; i++) {
                newChars[i] = chars[i];
            }

            chars = newChars;
        }

        chars[count] = src;
        count++;
    }

    public final void append(String value) {
        for (int i = 0; i < value.length(); i++)
            append(value.charAt(i));
    }

    public final char[] getChars() {
        return chars;
    }

    public final int getLength() {
        return count;
    }

    public final void setLength(int value) {
        if (value >= count) {
            while (value > count)
                append('\u0000');
        } else
            count = value;
    }

    public final String toString() {
        return new String(chars, 0, count);
    }

}
