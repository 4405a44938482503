package com.talvara;

/**
 * Definition of an image symbol: embedded image data or an image kept in a repository.
 */
public abstract class ImageFormat extends SymbolDefinition {

    public SymbolType getKind() {
        return SymbolType.IMAGE;
    }
}
