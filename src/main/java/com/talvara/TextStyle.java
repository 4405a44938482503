package com.talvara;

import java.io.Serializable;

/**
 * Defines the style of text
 */
public class TextStyle implements Serializable {

    /**
     * Name of the font
     */
    protected String name;

    /**
     * Whether this is an italic
     */
    protected boolean italic = false;

    /**
     * Whether this is a bold
     */
    protected boolean bold = false;

    /**
     * Default constructor
     */
    public TextStyle() {}

    /**
     * Constructor
     * @param name the name of the font
     * @param isItalic true to indicate italic
     * @param isBold true to indicate bold
     */
    public TextStyle(String name, boolean isItalic, boolean isBold) {
        this.name = name;
        italic = isItalic;
        bold = isBold;
    }

    /**
     * Returns whether this this text should be displayed in bold
     * @return true if bold styling is to be applied
     */
    public boolean isBold() { return bold; }

    /**
     * Returns whether this this text should be displayed in italic
     * @return true if italic styling is to be applied
     */
    public boolean isItalic() { return italic; }

    /**
     * Returns the name of this style
     * @return the name
     */
    public String getName() { return name; }

    /**
     * Equal only when name, italic and bold all match. The name must be non-null, which a style
     * from the no-argument constructor does not satisfy.
     */
    public boolean equals(Object o) {
        if (o instanceof TextStyle) {
            TextStyle os = (TextStyle) o;
            if (name.equals(os.name)) {
                if ((italic == os.italic) && (bold == os.bold)) return true;
                return false;
            } else
                return false;
        } else
            return false;
    }

    /**
     * Hashes on name alone, which stays consistent with equals. Bold and plain variants of the
     * same font share a hash.
     */
    public int hashCode() { return name.hashCode(); }

    /**
     * Bold comes before italic: a bold italic "Serif" gives "Serif:Bold:Italic".
     */
    public String toString() {
        String ret = name;
        if (bold) ret += ":Bold";
        if (italic) ret += ":Italic";
        return ret;
    }
}
