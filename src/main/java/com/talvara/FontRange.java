package com.talvara;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * A set of character codes, or every code when negated. Its text form is the character-set list
 * that CharSetParser reads back: "ALL", or items separated by ", ", each a character, a backslash-escaped
 * character, a decimal code or a range "[first-last]".
 */
public class FontRange implements Serializable {

    /** The codes, as Integers in ascending order. */
    protected TreeSet codes = new TreeSet();

    /** When set the range holds every code. */
    protected boolean negated = false;

    public FontRange() {
    }

    public FontRange(int[] codes) {
        for (int i = 0; i < codes.length; i++)
            this.codes.add(new Integer(codes[i]));
    }

    public void add(char code) {
        codes.add(new Integer(code));
    }

    public void addRange(char first, char last) {
        for (int c = first; c <= last; c++)
            codes.add(new Integer(c));
    }

    /** Adds every code of other; a null range adds nothing. */
    public void add(FontRange other) {
        if (other == null)
            return;
        codes.addAll(other.codes);
        negated |= other.negated;
    }

    public void setNegated(boolean negated) {
        this.negated = negated;
    }

    public boolean isAll() {
        return negated;
    }

    public boolean contains(FontRange other) {
        return negated || (!other.negated && codes.containsAll(other.codes));
    }

    /** The codes of other that this range lacks. */
    public FontRange subtract(FontRange other) {
        FontRange result = new FontRange();
        if (!negated)
            for (Iterator i = other.codes.iterator(); i.hasNext();) {
                Object code = i.next();
                if (!codes.contains(code))
                    result.codes.add(code);
            }
        return result;
    }

    /** The codes in both ranges. */
    public static FontRange intersect(FontRange a, FontRange b) {
        FontRange result = new FontRange();
        if (a.negated && b.negated) {
            result.negated = true;
        } else if (a.negated) {
            result.codes.addAll(b.codes);
        } else {
            result.codes.addAll(a.codes);
            if (!b.negated)
                result.codes.retainAll(b.codes);
        }
        return result;
    }

    public boolean isEmpty() {
        return !negated && codes.isEmpty();
    }

    public int getCount() {
        return codes.size();
    }

    /** The codes as Integers in ascending order. */
    public Iterator iterator() {
        return codes.iterator();
    }

    public String toString() {
        if (negated)
            return "ALL";
        StringBuffer out = new StringBuffer();
        Integer[] all = (Integer[]) codes.toArray(new Integer[0]);
        for (int i = 0; i < all.length;) {
            int first = all[i].intValue();
            int j = i;
            while (j + 1 < all.length && all[j + 1].intValue() == all[j].intValue() + 1)
                j++;
            if (out.length() > 0)
                out.append(", ");
            // Three or more consecutive codes are written as a range.
            if (j - i >= 2) {
                out.append('[').append(item(first)).append('-').append(item(all[j].intValue())).append(']');
                i = j + 1;
            } else {
                out.append(item(first));
                i++;
            }
        }
        return out.toString();
    }

    /** Printable ASCII as itself (digits and list punctuation escaped), anything else as its code. */
    private static String item(int code) {
        if (code <= ' ' || code > '~')
            return Integer.toString(code);
        if ((code >= '0' && code <= '9') || ",[]-\\".indexOf(code) >= 0)
            return "\\" + (char) code;
        return String.valueOf((char) code);
    }
}
