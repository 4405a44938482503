/*
 * Image definition that loads its data lazily from an ImageProvider, keyed by a name and two media
 * kinds. getWidth, getHeight and writeDefinition each call loadImage when nothing is cached, and
 * return -1 if that still leaves no image. After writeDefinition writes the loaded image it drops
 * the cache, so a later size query or write loads the image again.
 */
package com.talvara;

import java.io.IOException;

public class LoadableImage extends ImageFormat {
    
    protected String name;
    
    protected MediaKind secondaryType;
    
    
    protected MediaKind primaryType;
    
    protected ImageProvider loader;
    
    /**
     * Null means not loaded yet or already written; loadImage fills it.
     */
    protected BaseData image = null;
    public LoadableImage(ImageProvider loader, String name, MediaKind primaryType, MediaKind secondaryType) {
        this.loader = loader;
        this.name = name;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
    }
    public ImageProvider getLoader() {
        return loader;
    }
    public String getName() {
        return name;
    }
    public MediaKind getPrimaryType() {
        return primaryType;
    }
    public MediaKind getSecondaryType() {
        return secondaryType;
    }
    public int getWidth() {
        if (image == null) {
            loadImage(); 
            if (image == null) {
                return -1;
            }
            
        } 
        return image.getWidth();
    }
    public int getHeight() {
        if (image == null) {
            loadImage();
            if (image == null) {
                return -1;
            }
        }
        return image.getHeight();
        
    }
    public void loadImage() {
        try {
            image = loader.loadImage(name, primaryType,secondaryType);
        } catch (IOException e) {
            // A failed load is only logged, so image keeps its previous value and the callers'
            // null checks turn that into -1.
            SymbolDefinition.log.error("Cannot load image:"+name, e);
        }
    }
    protected int writeDefinition(MovieOutput emitter, int id, String prefix) throws IOException {
        if (image == null) {
            loadImage();
            if (image == null) {
                return -1;
            }
            
        } 
        
        image.writeDefinition(emitter, id, prefix);
        
        image = null;
        return id;
    }
    public Object accept(Visitor visitor, Object o) throws Exception {
        return visitor.visit(this, o);
    }
}
