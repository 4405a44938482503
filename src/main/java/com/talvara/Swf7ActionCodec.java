/*
 * Supplies the Swf7CodeEmitter and Swf7ParseSession for ActionCodecBase and turns code blocks into
 * init-action tags. The emitter and session in the inherited fields are reused, reset or given a
 * new entry rather than rebuilt. emit visits each block with the emitter, writes its bytes as one
 * DoInitAction tag for currentPosition, and resets the emitter before the next block.
 */
package com.talvara;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class Swf7ActionCodec extends ActionCodecBase
{
    protected ByteSupplier obtainBuffer()
   {
      if (buffer == null)
      {
         buffer = new Swf7CodeEmitter();
      }
      else
      {
         buffer.reset();
      }
      return buffer;
   }

    protected ItemSource obtainSource( String packageName,
      String prefix)
   {
      if (source == null)
      {
         source = new Swf7ParseSession(packageName, prefix);
      }
      else
      {
         source.putEntry(packageName, prefix);
      }
      return source;
   }

   /*
	 * Render target shape to final form(binary)
    *
	 */
    public void emit(
		MovieOutput output,
		int currentPosition,
		List frameList)
		throws WrappedException
	{
      if (frameList != null)
      {
		   if (buffer == null)
		   {
            buffer = obtainBuffer();
		   }
		   SwfTagWriter build = output.getTagWriter();
		   Iterator itr = frameList.iterator();
         
   		while (itr.hasNext())
   		{
   			CodeBlock t = (CodeBlock) itr.next();
   
            t.accept(buffer,null);
   
   			try
   			{
                  //Store data in class file
   					CodeVisitor dataCarr =
   						build.tagDoInitAction(currentPosition);
   					// An IOException for one block is logged and the loop goes on, so later blocks
   					// are still written.
   					dataCarr.begin(0); byte code[] = buffer.toBytes();
   					dataCarr.onBlob(code);
   					dataCarr.collectOutput();
   			}
   			catch (IOException ioe)
   			{
   				log.error("Exception occured",ioe);
   			}
   			buffer.reset();
   		}
      }
	}

    public Task createFill( CodeBlock shape,
                                                        LabelRegistry labels)
   {
      return new ControlFlowBuilder(shape, labels);
   }
}
