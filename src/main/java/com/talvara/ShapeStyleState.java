package com.talvara;

import java.util.ArrayList;
import java.util.List;

public class ShapeStyleState {

    private static final Logger2 LOG =
        LogFactory2.getLog(ShapeStyleState.class);
    
    
    protected int endIndex;
    protected int startIndex;
    protected int styleIndex;   
    protected int lineIndex;
    protected int fillIndex;
    private List lineStyles = new ArrayList();
    private List fillStyles = new ArrayList();
    protected MovieOutput owner;
    protected boolean dirty = false;
    private boolean fillsOpen = false;
    private boolean linesOpen = false;
    
   
    
    /**
     * styleIndex is one-based and 0 means no style, so index 3 reads fillStyles entry 2. An
     * out-of-range index logs a warning and returns null.
     */
    protected StrokeStyle currentLineStyle()
    {
        try {
            
            if(this.styleIndex == 0)
                return null;
            
            
            return (StrokeStyle)this.fillStyles.get(this.styleIndex - 1);
        }
        catch(IndexOutOfBoundsException x) {
            
            LOG.warn("Invalid Line Style referenced: " + (this.styleIndex - 1));
            return null;
        }
    }

    
    /**
     * Marking the state dirty also closes any open fill and line style blocks.
     */
    public void markDirty()
    {
        this.dirty = true;
        this.linesOpen = false;
        this.fillsOpen = false;
    }
    
    public void setOwner(MovieOutput owner)
    {
        this.owner = owner;
    }

    /**
     * Copies the given entries into the existing list instead of keeping the caller's list.
     */
    public void setLineStyles(List lineStyles)
    {
        if(this.lineStyles.size() > 0)
            this.lineStyles.clear();
         
        this.lineStyles.addAll(lineStyles);
    }
        
    public void setFillStyles(List fillStyles)
    {
        if(this.fillStyles.size() > 0)
            this.fillStyles.clear();
        
        this.fillStyles.addAll(fillStyles);
    }
    
    public boolean isFillsOpen()
    {
        return this.fillsOpen;
    }
    
    public boolean isLinesOpen()
    {
        return this.linesOpen;
    }
   
    
    public boolean isDirty()
    {
        return this.dirty;
    }

    /**
     * Starts a fresh, empty fill list, so earlier entries stay with the old list object.
     */
    protected void beginFills()
    {
        this.fillStyles = new ArrayList();
        this.fillsOpen = true;
    }
    
    protected void beginLines()
    {
        this.lineStyles = new ArrayList();
        this.linesOpen = true;
    }
    
    
    protected void addFillStyle(StrokeStyle state)
    {
        
        this.fillStyles.add(state);
    }
    
    protected void addLineStyle(AbstractFilter source)
    {
        
        this.lineStyles.add(source);        
    }
}
