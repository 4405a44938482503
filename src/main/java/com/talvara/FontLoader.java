package com.talvara;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Reads a font stored in the repository: a movie that defines one font.
 */
public class FontLoader {

    /**
     * The glyphs of the first font the movie defines, or null when it defines none.
     */
    public static FontData load(InputStream in) throws IOException {
        MovieBuilder builder = new MovieBuilder();
        new TagReader(new SwfTagDecoder(builder), in).readFile();
        in.close();
        for (Iterator it = builder.getMovie().getSymbolTable().getSymbols().iterator(); it.hasNext(); ) {
            SymbolDefinition state = ((Symbol) it.next()).getDefinition();
            if (state instanceof GlyphCollector) {
                return ((GlyphCollector) state).getFontSource();
            }
        }
        return null;
    }
}
