package com.talvara;

import java.io.IOException;
import java.io.Serializable;

/**
 * The definition held by a Symbol: a shape, button, sprite, font, text, image, sound, video or
 * import. Writing a symbol defines it once through the emitter and gives its character id.
 */
public abstract class SymbolDefinition implements Serializable {

    protected static Logger2 log = LogFactory2.getLog(SymbolDefinition.class);

    /** The kind of symbol this definition makes. */
    public abstract SymbolType getKind();

    public abstract Object accept(Visitor visitor, Object param) throws Exception;

    /**
     * Writes the definition tag under the given id and name, and returns the id to refer to it
     * by, or -1 when nothing could be written.
     */
    protected abstract int writeDefinition(MovieOutput emitter, int id, String name) throws IOException;

    /**
     * Defines the symbol through the emitter the first time it is asked for, and returns its id.
     */
    public final int evaluate(MovieOutput emitter, Symbol symbol) throws IOException {
        MovieSymbolTable table = emitter.getSymbolTable();
        if (emitter.hasSymbol(symbol, table)) {
            return table.getSymbolId(symbol);
        }
        emitter.registerSymbol(symbol, table);
        int id = writeDefinition(emitter, table.getSymbolId(symbol), table.getSymbolName(symbol));
        emitter.addSymbol(symbol, table);
        return id;
    }
}
