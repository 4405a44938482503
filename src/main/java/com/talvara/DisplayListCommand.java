/*
 * Base for tags that carry a display depth along with their symbol. isModifiable first requires
 * the symbol's definition kind to be dynamic; otherwise it logs an error and answers false. It
 * then requires the symbol to evaluate to a positive value in the given output context.
 */
package com.talvara;

import java.io.IOException;

public abstract class DisplayListCommand extends Tag
{
    
    
    protected int depth;
  
    
    protected DisplayListCommand(Symbol symbol, int depth)
    {
        super(symbol);
        this.depth = depth;
    }
    
    
    public int getDepth()
    {
        return this.depth;
    }
    
    
    public void setDepth(int value)
    {
        this.depth = value;
    }
    
    
    public boolean isModifiable(MovieOutput context) throws IOException {   
    
        
        Symbol symbol = this.getSymbol();
      
        
        SymbolDefinition state = symbol.getDefinition();
       
        if(!state.getKind().isDynamic()) {
    
            log.error("Referenced symbol cannot be used in a modify " +
                    "command: " + context.getSymbolTable().getSymbolName(symbol));
            
            return false;
        }
        
        
        // A result of 0 or below, such as 0, gives false.
        if(symbol.evaluate(context) > 0)
            return true;
        else
         
            return false;
    }

}
