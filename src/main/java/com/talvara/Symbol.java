package com.talvara;

import java.io.IOException;
import java.io.Serializable;

public class Symbol implements Serializable {
    
    public static final Symbol DEFAULT = new Symbol(NullSymbol.INSTANCE);
    
    protected SymbolDefinition definition;    
    
    Symbol(SymbolDefinition definition)
    {
        this.definition = definition;
    }
    
    
    public SymbolDefinition getDefinition()
    {
        return this.definition;
    }
    
    
    protected void setDefinition(SymbolDefinition definition)
    {
        this.definition = definition;
    }
    
    
    /**
     * Delegates to the current definition and passes this symbol along, so the result follows whatever
     * setDefinition last installed.
     */
    public final int evaluate(MovieOutput context) throws IOException {
        return this.definition.evaluate(context, this);
    }
}
