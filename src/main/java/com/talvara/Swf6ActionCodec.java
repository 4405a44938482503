/*
 * Player-6 codec that turns code blocks into action bytes. Each block is rendered into one
 * reusable emitter, and the resulting bytes become a separate init-action tag under the same id.
 * The emitter and parse session are created once and then reset or refilled on later requests.
 */
package com.talvara;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * The ActionScript codec for player version 6: Swf6CodeEmitter compiles.
 *
 */
public class Swf6ActionCodec extends ActionCodecBase
{
    protected ByteSupplier obtainBuffer()
    {
        // buffer and source are inherited fields, so one emitter is reused across calls and
        // cleared each time it is handed out.
        if (buffer == null)
            buffer = new Swf6CodeEmitter();
        else
            buffer.reset();
        return buffer;
    }

    protected ItemSource obtainSource(String text, String font)
    {
        if (source == null)
            source = new Swf6ParseSession(text, font);
        else
            source.putEntry(text, font);
        return source;
    }

    public Task createFill(CodeBlock shape, LabelRegistry labels)
    {
        return new ControlFlowBuilder(shape, labels);
    }

    public void emit(MovieOutput writer, int id, List shapes)
        throws WrappedException
    {
        if (shapes != null)
        {
        	// Creates the emitter only when none exists; an existing one is used as is, relying on
        	// the reset at the end of each pass.
        	if (buffer == null)
                buffer = obtainBuffer();
            SwfTagWriter output = writer.getTagWriter();
            for (Iterator i = shapes.iterator(); i.hasNext();)
            {
            	CodeBlock shape = (CodeBlock) i.next();
                shape.accept(buffer, null); // render the shape into the scratch buffer
                
                try
                {
                    CodeVisitor bytes = output.tagDoInitAction(id);
                    bytes.begin(0);
                    bytes.onBlob(buffer.toBytes());
                    bytes.collectOutput(); // close it off
                }
                catch (IOException exc)
                {
                    // An IOException is only logged, so the loop continues with the next block and
                    // still resets the buffer.
                    log.error("Exception occured", exc);
                }
                buffer.reset(); // reset it for the next go-around
            }
        }
    }
}
