package com.talvara;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Renders a list of shapes into indexed tag data
 *
 */
public class ItemRenderer extends RenderBase
{
    /**
     * Builds the buffer once and resets it on later calls, so callers always get an empty one.
     */
    protected ByteSupplier getScratchBuffer()
    {
        if (scratchBuffer == null)
            scratchBuffer = new TraversingVisitor();
        else
            scratchBuffer.reset();
        return scratchBuffer;
    }

    /**
     * The first call builds the cache from text and font. Later calls add to it and return the
     * same object.
     */
    protected ItemSource getOrCreateEntry(String text, String font)
    {
        if (entryCache == null)
            entryCache = new StageFactory(text, font);
        else
            entryCache.putEntry(text, font);
        return entryCache;
    }

    public Task createRenderer(ShapeVisitorTarget shape, LabelRegistry labels)
    {
        return new ShapeTask(shape, labels);
    }

    public void renderItems(ClassEmitter writer, int id, List shapes)
        throws WrappedException
    {
        // A null list writes nothing.
        if (shapes != null)
        {
        	if (scratchBuffer == null)
                scratchBuffer = getScratchBuffer();
            ClassFileWriter output = writer.getWriter();
            for (Iterator i = shapes.iterator(); i.hasNext();)
            {
            	ShapeVisitorTarget shape = (ShapeVisitorTarget) i.next();
                shape.accept(scratchBuffer, null); // render the shape into the scratch buffer
                
                try
                {
                    // Each shape becomes its own indexed entry under the same id.
                    TypeList bytes = output.newIndexedTypeList(id);
                    bytes.setFlags(0);
                    bytes.setData(scratchBuffer.toBytes());
                    bytes.finish(); // close it off
                }
                catch (IOException exc)
                {
                    // The failure is only logged, and the loop goes on with the next shape.
                    log.error("Exception occured", exc);
                }
                // Without the reset, the next shape's bytes would follow this shape's bytes.
                scratchBuffer.reset(); // reset it for the next go-around
            }
        }
    }
}
