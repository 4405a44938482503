/*
 * Base of serializable SWF tags that each hold the symbol given at construction; subclasses write
 * themselves to a MovieOutput and answer visitors through execute, whose exceptions pass to the
 * caller.
 */
package com.talvara;

import java.io.IOException;
import java.io.Serializable;

public abstract class Tag implements Serializable
{
   protected static Logger2 log;

   private Symbol symbol;

   static
   {
      log = LogFactory2.getLog(Tag.class);
   }

    public Tag(Symbol symbol)
   {
      this.symbol = symbol;
   }

    public final Symbol getSymbol()
   {
      return symbol;
   }

   // Write information from Tag to swf output
    public abstract void writeTo( MovieOutput context)
         throws IOException;

    public abstract Object execute( Visitor visitor,
                                                 Object param)
      throws Exception;
}
