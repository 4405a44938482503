/*
 * Tracks the pen position, the selected style indices and the current fill and line style lists
 * while a shape is written. beginFills and beginLines start fresh lists and mark that section
 * open. addFillStyle and addLineStyle append to the current list. markDirty flags the state and
 * closes both sections. setFillStyles and setLineStyles refill the existing lists in place.
 */
package com.talvara;

import java.util.ArrayList;
import java.util.List;

public class ShapeStyleState {

    private static final Logger2 LOG =
        LogFactory2.getLog(ShapeStyleState.class);
    
    
    protected int penX;
    protected int penY;
    protected int lineStyleIndex;   
    protected int lineIndex;
    protected int fillIndex;
    /**
     * setFillStyles copies entries into this list, so the caller's list itself is not kept.
     */
    private List fillStyles = new ArrayList();
    private List lineStyles = new ArrayList();
    protected MovieOutput owner;
    protected boolean dirty = false;
    private boolean linesOpen = false;
    private boolean fillsOpen = false;
    
   
    
    /**
     * lineStyleIndex is one-based and 0 means no style, so index 3 reads lineStyles entry 2. An
     * out-of-range index logs a warning and returns null.
     */
    protected StrokeStyle currentLineStyle()
    {
        try {
            
            if(this.lineStyleIndex == 0)
                return null;
            
            
            return (StrokeStyle)this.lineStyles.get(this.lineStyleIndex - 1);
        }
        catch(IndexOutOfBoundsException x) {
            
            // The logged number is the zero-based list position, one less than lineStyleIndex.
            LOG.warn("Invalid Line Style referenced: " + (this.lineStyleIndex - 1));
            return null;
        }
    }

    
    /**
     * Closing both sections means styles must be begun again after a dirty mark.
     */
    public void markDirty()
    {
        this.dirty = true;
        this.fillsOpen = false;
        this.linesOpen = false;
    }
    
    public void setOwner(MovieOutput owner)
    {
        this.owner = owner;
    }

    public void setFillStyles(List fillStyles)
    {
        // Clearing and then adding keeps the same list object instead of replacing it.
        if(this.fillStyles.size() > 0)
            this.fillStyles.clear();
         
        this.fillStyles.addAll(fillStyles);
    }
        
    public void setLineStyles(List lineStyles)
    {
        if(this.lineStyles.size() > 0)
            this.lineStyles.clear();
        
        this.lineStyles.addAll(lineStyles);
    }
    
    public boolean isLinesOpen()
    {
        return this.linesOpen;
    }
    
    public boolean isFillsOpen()
    {
        return this.fillsOpen;
    }
   
    
    public boolean isDirty()
    {
        return this.dirty;
    }

    /**
     * Starts an empty line-style list, so any lineStyleIndex above zero resolves to null until new
     * styles are added.
     */
    protected void beginLines()
    {
        this.lineStyles = new ArrayList();
        this.linesOpen = true;
    }
    
    /**
     * Starts an empty fill-style list and marks fills open.
     */
    protected void beginFills()
    {
        this.fillStyles = new ArrayList();
        this.fillsOpen = true;
    }
    
    
    protected void addLineStyle(StrokeStyle state)
    {
        
        this.lineStyles.add(state);
    }
    
    protected void addFillStyle(AbstractFillStyle source)
    {
        
        this.fillStyles.add(source);        
    }
}
