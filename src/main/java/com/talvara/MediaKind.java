/*
 * Provides a closed set of named media kinds for fonts, images, sounds and sources, with arrays
 * grouping the kinds that belong together and a lookup from a text name to a kind within one
 * group. Because the constructor is private, the constants here are the only instances, so callers
 * compare kinds by reference. find bridges text names to those references and returns INVALID
 * instead of null when nothing matches.
 */
package com.talvara;

public class MediaKind {

    public static final MediaKind INVALID = new MediaKind("Invalid");

    public static final MediaKind FONT = new MediaKind("Font");

    public static final MediaKind USER_FONT = new MediaKind("User Font");

    public static final MediaKind SYSTEM_FONT = new MediaKind("System Font");

    public static final MediaKind DEFAULT_FONT = new MediaKind("Default Font");

    public static final MediaKind UNKNOWN_FONT = new MediaKind("Unknown Font");

    /**
     * None of the arrays declared here includes the font kinds, so find returns one only when a
     * caller passes its own array holding it.
     */
    public static final MediaKind NORMAL_FONT = new MediaKind("Normal Font");
    public static final MediaKind BOLD_FONT = new MediaKind("Bold Font");
    public static final MediaKind ITALIC_FONT = new MediaKind("Italic Font");
    public static final MediaKind BOLD_ITALIC_FONT = new MediaKind("Bold Italic Font");

    /* Media kinds representing image types */
    public static final MediaKind JPEG_BITS = new MediaKind("JPEGBits");
    public static final MediaKind JPEG2 = new MediaKind("JPEG2");
    public static final MediaKind JPEG3 = new MediaKind("JPEG3");
    public static final MediaKind LOSSLESS = new MediaKind("Lossless");
    public static final MediaKind[] JPEG_FORMATS =
                { JPEG_BITS, JPEG2, JPEG3, LOSSLESS };

    public static final MediaKind IMAGE = new MediaKind("Image");
    public static final MediaKind SWF = new MediaKind("SWF");
    public static final MediaKind EXTERNAL = new MediaKind("External");
    public static final MediaKind[] SWF_AND_EXTERNAL = { SWF, EXTERNAL };

    /* Media kinds representing sound types */
    public static final MediaKind SOUND = new MediaKind("Sound");
    public static final MediaKind SPRITE = new MediaKind("Sprite");
    public static final MediaKind QT_MOVIE = new MediaKind("QTMovie");
    public static final MediaKind MP3 = new MediaKind("MP3");
    public static final MediaKind RAW_PS = new MediaKind("RawPS");
    public static final MediaKind RAW = new MediaKind("Raw");
    public static final MediaKind ADPCM = new MediaKind("ADPCM");
    public static final MediaKind NELLYMOSER = new MediaKind("Nellymoser");
    /**
     * SOUND_FORMATS leaves out SOUND, SPRITE and QT_MOVIE, so find over it returns INVALID for
     * those names.
     */
    public static final MediaKind[] SOUND_FORMATS =
                { MP3, RAW, RAW_PS, ADPCM, NELLYMOSER };

    /**
     * These reuse the labels of SWF and EXTERNAL but are different objects, so which array is
     * searched decides which instance find returns for a name such as swf.
     */
    public static final MediaKind SWF_SOURCE = new MediaKind("SWF");
    public static final MediaKind EXTERNAL_SOURCE = new MediaKind("External");
    public static final MediaKind[] SOURCE_TYPES =
            { SWF_SOURCE, EXTERNAL_SOURCE };

    public static final MediaKind SWF_ONLY = new MediaKind("SWF");
    public static final MediaKind[] SWF_ONLY_TYPES = { SWF_ONLY };

    /**
     * Returns the MediaKind with the specified name, or the INVALID
     * MediaKind if not found.
     * @param kinds an array of MediaKinds to search
     * @param kind the name of the MediaKind to find in the array
     * @return the MediaKind, or MediaKind.INVALID if not found
     */
    public static final MediaKind find(MediaKind[] kinds, String kind) {
        int i = 0;
        // Both sides are lowercased, so the match ignores case: find(SOUND_FORMATS, "Mp3") lowers
        // the name to mp3, stops at index 0 and returns MP3.
        kind = kind.toLowerCase();
        while (i < kinds.length && !kinds[i].toString().toLowerCase().equals(kind)) {
            ++i;
        }
        // When the loop runs off the end, i equals kinds.length and INVALID is returned, so an
        // empty array always gives INVALID; otherwise the first match wins.
        return i == kinds.length ? INVALID : kinds[i];
    }

    /**
     * Identifies the type of a particular data entity.
     */
    private String label;

    public String toString() {
        return label;
    }

    /**
     * Private, so no kinds beyond the constants above can exist, which is what makes reference
     * comparison of kinds reliable.
     */
    private MediaKind(String label) {
        this.label = label;
    }

}
