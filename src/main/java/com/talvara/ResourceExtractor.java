/*
 * Moves media from a loaded movie into a media repository and gives symbols the stored forms. load
 * first swaps the sound-stream sequences on the main timeline for stored sound entries. It then
 * visits every symbol's definition with this visitor, passing the symbol as the argument. Most
 * visits store the media in the repository's image, sound or video store and install the returned
 * definition through the symbol table. load must run before any visit, because visits use the
 * document and symbol table it sets.
 */
package com.talvara;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ResourceExtractor extends DefaultVisitor
{
    static Logger2 LOG =
        LogFactory2.getLog(ResourceExtractor.class.getName());

    
    /**
     * Target stores for images, sounds, video and fonts.
     */
    protected MediaRepository symbolDatabase;
    
    protected Movie document;
    
    /**
     * Symbol table of the loaded document. It names symbols for the stores and receives their
     * replacement definitions.
     */
    protected MovieSymbolTable symbolNames;
    
    /**
     * Suffix for the next generated font name. It starts at 1, so the first name is
     * SystemDefined_1.
     */
    protected int systemDefinedCount = 1;
    
    
    public ResourceExtractor(MediaRepository database)
    {
        this.symbolDatabase = database;
    }
    
    public void load(Movie document)
    {
        this.document = document;
        this.storeSoundStreams(this.document);
        
        this.symbolNames = this.document.getSymbolTable();
        
        for(Iterator iter = this.symbolNames.getSymbols().iterator();
            iter.hasNext();) {
            
            Symbol symbol = (Symbol)iter.next();
            SymbolDefinition state = symbol.getDefinition();
            
            // Each symbol has its own try block, so one failure is logged and the loop moves on to
            // the next symbol.
            try {
                state.accept(this, symbol);   
            }
            catch(UnsupportedOperationException x) {
                LOG.error("Cannot create resource for symbol" + 
                        this.symbolNames.getSymbolName(symbol));    
            }
            catch(Exception x) {
                LOG.error("Cannot create resource for symbol" + 
                    state, x);
            }
        }
    }
        
    
    /**
     * Replaces each SequenceCursor on the main timeline, in place through the iterator's set, with
     * the entry the sound store returns. An IOException logs a warning and leaves that entry
     * unchanged.
     */
    private void storeSoundStreams(Movie document)
    {
        List tags = document.getTimeline().asList();
        
        
        
        if(tags == null || tags.size() == 0)
            return;
  
        // The movie's frame rate is the second argument to storeSoundStream, as in the sprite
        // visit.
        int documentId = document.getFrameRate();
        
        for(ListIterator iter = tags.listIterator(); iter.hasNext();) {
    
            SoundStreamSource element = (SoundStreamSource)iter.next();
            
            if(element instanceof SequenceCursor) {
                
                try {
                    
                    SequenceCursor node = (SequenceCursor)element;
                    
                    iter.set(this.symbolDatabase.getSoundStore()
                        .storeSoundStream(node, documentId));   
                }
                catch(IOException x) {

                    LOG.warn("Error storing sound stream in the " +
                            "sound database. Sound will not be saved");
                }
            }
        }
    }
    
    /**
     * A font with no source first gets a generated one; then every font goes to the font store.
     * The symbol's definition is not replaced.
     */
    public Object visit(GlyphCollector node, Object obj) throws Exception
    {
        FontData source = node.getFontSource();
        
        if(source.getSource() == null) {

            this.createSystemDefined(node, (Symbol)obj);
        }
        
        FontProvider writer = this.symbolDatabase.getFontStore();
        writer.storeFont(source);
        
        return obj;
    }

    
    protected void createSystemDefined(GlyphCollector node, Symbol symbol) 
    {
        
        
        // Post-increment gives successive fonts SystemDefined_1, SystemDefined_2 and so on.
        TextStyle style = new TextStyle("SystemDefined_" 
                + this.systemDefinedCount++, false, false);
        
        
        FontData source = node.getFontSource();
        source.setSource(style);
        
        
        List segments = source.getSegments();
        int len = segments.size();
        
        

        // Identity mapping 0..len-1; for example, three segments give {0,1,2}. It is recorded for
        // the symbol and applied to the source, so segment order is kept.
        int[] indices = new int[len];
        for(int i = 0; i < len; i++)
            indices[i] = i;
        
        
        this.document.getSegmentIndex().setGlyphIndices(symbol, indices);
        
        
        source.reorder(indices);
        
        
        
        // The font gets a fresh FontRange with negation switched on and nothing else set.
        FontRange state = new FontRange();
        state.setNegated(true);
        
        node.setFontRange(state);
    }
    
    /**
     * Stores the raster under the symbol's name, then wraps the returned loadable image with the
     * node's width, height and bitmap format before installing it.
     */
    public Object visit(RasterImage node, Object obj) throws Exception
    {
        Symbol symbol = (Symbol)obj;
        String symbolName = this.symbolNames.getSymbolName(symbol);
        
        LoadableImage source = this.symbolDatabase.getImageStore().storeImage(node, symbolName);
        LosslessImage state = 
            new LosslessImage(source, node.getWidth(), node.getHeight(), node.getBitmapFormat());
        
        this.store(symbol, state);
        return obj;
    }
    
    /**
     * Stores the image under the symbol's name and installs the definition the image store
     * returns.
     */
    public Object visit(JpegImage node, Object obj) throws Exception
    {
        Symbol symbol = (Symbol)obj;
        String symbolName = this.symbolNames.getSymbolName(symbol);
        
        SymbolDefinition state = this.symbolDatabase.
            getImageStore().storeImage(node, symbolName);
        
        this.store(symbol, state);
        return obj;
    }
    
    /**
     * Same path as the other JPEG visits: store under the symbol's name, then install the result.
     */
    public Object visit(AlphaJpegImage node, Object obj) throws Exception
    {
        Symbol symbol = (Symbol)obj;
        String symbolName = this.symbolNames.getSymbolName(symbol);
        
        SymbolDefinition state = this.symbolDatabase.
            getImageStore().storeImage(node, symbolName);
        
        this.store(symbol, state);
        return obj;
    }
    
    /**
     * Same path as the other JPEG visits: store under the symbol's name, then install the result.
     */
    public Object visit(JpegBitsImage node, Object obj) throws Exception
    {
        Symbol symbol = (Symbol)obj;
        String symbolName = this.symbolNames.getSymbolName(symbol);
        
        SymbolDefinition state = this.symbolDatabase.
            getImageStore().storeImage(node, symbolName);
        
        this.store(symbol, state);
        return obj;
    }
    
    /**
     * Replaces the sound-stream sequences in the sprite's own timeline by index and tags each
     * stored sound with the sprite symbol. An IOException here reaches load, which logs it and
     * skips the rest of this sprite. The sprite's own definition is kept.
     */
    public Object visit(SpriteDefinition node, Object obj) throws Exception
    {
        
        List stream = node.getTimeline().asList();
        
        for(int i = 0; i < stream.size(); i++) {
            
            Object element = stream.get(i);
            if(element instanceof SequenceCursor) {
                
                SequenceCursor seq = (SequenceCursor)element;
                
                
                AudioSource sound = this.symbolDatabase.getSoundStore().
                    storeSoundStream(seq, this.document.getFrameRate());
                
                sound.setSymbol((Symbol)obj);
                
                stream.set(i, sound);
            }
        }
        
        return obj;
        
    }
    
    /**
     * Stores the sound under the symbol's name and installs the definition the sound store
     * returns.
     */
    public Object visit(EmbeddedSound node, Object obj) throws Exception
    {
        Symbol symbol = (Symbol)obj;
        String symbolName = this.symbolNames.getSymbolName(symbol);
        
        SymbolDefinition state = this.symbolDatabase.
            getSoundStore().storeSound(node, symbolName);
        
        this.store(symbol, state);
        return obj;
    }
    
    /**
     * Stores the video under the symbol's name and installs the definition the video store
     * returns.
     */
    public Object visit(VideoStream node, Object obj) throws Exception
    {   
        Symbol symbol = (Symbol)obj;
        String symbolName = this.symbolNames.getSymbolName(symbol);
        
        SymbolDefinition state = this.symbolDatabase.getVideoStore().
            storeVideo(node, symbolName);
        
        this.store(symbol, state);
        return obj;
    }
    
    
    /**
     * The single point where a symbol gets its new definition in the document's symbol table.
     */
    protected void store(Symbol symbol, SymbolDefinition source)
    {
        this.symbolNames.setDefinition(symbol, source);
    }
}
