/*
 * Forms a fixed set of library symbol kinds, each with a display label and two flags. The private
 * constructor means only the constants declared here exist, so kinds are compared by reference;
 * MorphShape.getKind, for example, returns the MORPH_SHAPE instance.
 */
package com.talvara;

/**
 * Identifies the kind of a library symbol.
 */
public class SymbolType {

    public static final SymbolType NULL_SYMBOL = new SymbolType("Null Symbol", false, false);

    public static final SymbolType BUTTON = new SymbolType("Button", false, true);

    public static final SymbolType EDIT_FIELD = new SymbolType("EditField", false, true);

    public static final SymbolType FONT = new SymbolType("Font", true, false);

    public static final SymbolType IMAGE = new SymbolType("Image", true, false);
    public static final SymbolType LOSSLESS_IMAGE = new SymbolType("LosslessImage", true, false);
    public static final SymbolType JPEG_IMAGE = new SymbolType("JpegImage", true, false);

    public static final SymbolType IMPORTED_SYMBOL = new SymbolType("ImportedSymbol", false, true);

    public static final SymbolType MORPH_SHAPE = new SymbolType("MorphShape", false, true);

    public static final SymbolType MOVIE_CLIP = new SymbolType("MovieClip", false, true);
    public static final SymbolType QT_MOVIE = new SymbolType("QTMovie", false, true);

    public static final SymbolType SHAPE = new SymbolType("Shape", false, true);

    public static final SymbolType SOUND = new SymbolType("Sound", true, false);

    public static final SymbolType TEXT = new SymbolType("Text", false, true);

    public static final SymbolType VIDEO = new SymbolType("Video", true, true);

    public static final SymbolType PATTERN_FILL = new SymbolType("PatternFill", false, false);

    /**
     * Holds every constant except NULL_SYMBOL, fifteen in all, so code iterating it never meets
     * the null kind.
     */
    public static final SymbolType[] ALL_TYPES =
            {
                    BUTTON,
                    EDIT_FIELD,
                    FONT,
                    IMAGE,
                    LOSSLESS_IMAGE,
                    JPEG_IMAGE,
                    IMPORTED_SYMBOL,
                    MORPH_SHAPE,
                    MOVIE_CLIP,
                    QT_MOVIE,
                    SHAPE,
                    SOUND,
                    TEXT,
                    VIDEO,
                    PATTERN_FILL
            };

    private final String label;

    /**
     * Set from the constructor's second argument; only FONT, IMAGE, LOSSLESS_IMAGE, JPEG_IMAGE,
     * SOUND and VIDEO are created with it true.
     */
    private boolean external = false;

    /**
     * True for BUTTON, EDIT_FIELD, IMPORTED_SYMBOL, MORPH_SHAPE, MOVIE_CLIP, QT_MOVIE, SHAPE, TEXT
     * and VIDEO; VIDEO is the only kind with both flags set, and NULL_SYMBOL and PATTERN_FILL have
     * neither.
     */
    private boolean dynamic = false;

    /**
     * Private, so no kind beyond the constants above can be created.
     */
    private SymbolType(String label, boolean serverSideOnly, boolean dynamic) {
        this.label = label;
        external = serverSideOnly;
        this.dynamic = dynamic;
    }

    public String toString() {
        return label;
    }

    public boolean isExternal() {
        return external;
    }

    public boolean isDynamic() {
        return dynamic;
    }

}
