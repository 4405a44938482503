/*
 * Builds a timeline frame by frame while collecting sound-stream data. writeBytes adds a block to
 * the frame buffer, giving the buffer a header on first use. flushFrame adds the buffer to the
 * timeline and starts a new one, and nextFrame ends the current frame and advances the counter.
 * finish compacts the timeline, adds any unflushed buffer and closes a frame left open. A separate
 * map links tag ids to symbols.
 */
package com.talvara;

import java.util.HashMap;
import java.util.Map;

public class TimelineBuilder 
{
    private static Logger2 LOG =
        LogFactory2.getLog(TimelineBuilder.class);
    
    protected Frame currentFrame;
    
    protected Timeline output;
    
    protected Map pendingTags = new HashMap();
    
    /**
     * Starts at 1. Headers use frameCounter - 1 while blocks use frameCounter, so in the first
     * frame the header gets 0 and its blocks get 1.
     */
    protected int frameCounter = 1;
    
    protected SoundStreamFormat currentStyle;   
    
    /**
     * True once the current buffer has a header; flushFrame clears it.
     */
    protected boolean frameOpen = false;
    
    protected SequenceCursor frameBuffer = new SequenceCursor();

    protected boolean fileBased;
    
    

    public TimelineBuilder(Timeline output, boolean fileBasedOutput)
    {
        this.output = output;
        this.fileBased = fileBasedOutput;
    }
    
    
    public boolean isFileBased()
    {
        return this.fileBased;
    }
    
    
    public Timeline getOutput()
    {
        return this.output;
    }
    
    /**
     * Fetches the timeline's current frame lazily and caches it until nextFrame clears the cache.
     */
    public Frame getCurrentFrame()
    {
        if(this.currentFrame == null)
            this.currentFrame = this.output.getCurrentFrame();
            
        return this.currentFrame;
    }
    
    
    public void nextFrame()
    {
        this.frameCounter++;
        
        this.output.endFrame();
        this.currentFrame = null;
    }
    
    
    
    /**
     * If the buffer held data it is set to null here, so writeBytes and flushFrame must not be
     * called after finish.
     */
    public void finish()
    {
        
        this.output.compact();

        if(!this.frameBuffer.isEmpty()) {
            this.output.add(this.frameBuffer);
            this.frameBuffer = null;
        }
        
        
        // A frame fetched through getCurrentFrame or startFrame but never ended by nextFrame is
        // closed here with a warning.
        if(this.currentFrame != null) {
            
            this.nextFrame();
            LOG.warn("No final frame terminator specified - final frame added manually");
        }
    }
    
    
    
    
    /**
     * An empty buffer is left in place and frameOpen is unchanged.
     */
    public void flushFrame()
    {
        if(!this.frameBuffer.isEmpty()) {
            
            this.output.add(this.frameBuffer);

            this.frameBuffer = new SequenceCursor();
            this.frameOpen = false;
        }
    }
    
    
    public void setStyle(SoundStreamFormat style)
    {
        this.currentStyle = style;
    }
    
    
    
    
    
    
    /**
     * Makes sure a current frame exists, then gives the buffer a header with the zero-based frame
     * index and whatever style is set at that moment.
     */
    private void startFrame()
    {
        if(this.currentFrame == null)
            this.getCurrentFrame();
        
        this.frameBuffer.setOwner(new SoundStreamHeader(
                (this.frameCounter - 1), this.currentStyle));

        this.frameOpen = true;
    }
    
    
    
    public void writeBytes(byte[] bytes)
    {
        
        if(!this.frameOpen)
            this.startFrame();
        
        this.frameBuffer.addItem(new StreamBlock(this.frameCounter, bytes));
    }
    
    public void register(Symbol symbol, int tagId)
    {
        // Ids are boxed for the map, and registering an id again replaces the earlier symbol;
        // lookup returns null for an unknown id.
        Integer id = new Integer(tagId);
        this.pendingTags.put(id, symbol);
    }
    
    public Symbol lookup(int tagId)
    {
        Integer id = new Integer(tagId);
        return (Symbol)this.pendingTags.get(id);
    }
    
    public void unregister(int tagId)
    {
        Integer id = new Integer(tagId);
        this.pendingTags.remove(id);
    }
}
