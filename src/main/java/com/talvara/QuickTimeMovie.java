package com.talvara;

import java.io.IOException;

/**
 * This represents a node which writes a name to the SWF output stream.
 */
public class QuickTimeMovie extends SymbolDefinition {
    protected String name;

    public QuickTimeMovie(String name) {
        this.name = name;
    }
    
    public SymbolType getKind() {
        // Every instance reports the movie tag type, whatever its name.
        return SymbolType.QT_MOVIE;
    }

    protected int writeDefinition(MovieOutput parent, int state, String document)
    throws IOException {
        parent.getTagWriter().tagDefineQuickTimeMovie(state, name);
        // The state is returned unchanged.
        return state;
    }

    public Object accept(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
