package com.talvara;

import java.io.IOException;
import java.io.Serializable;

public class Symbol implements Serializable {
    
    public static final Symbol DEFAULT = new Symbol(NullSymbol.INSTANCE);
    
    protected SymbolDefinition state;    
    
    Symbol(SymbolDefinition state)
    {
        this.state = state;
    }
    
    
    public SymbolDefinition getState()
    {
        return this.state;
    }
    
    
    protected void setState(SymbolDefinition state)
    {
        this.state = state;
    }
    
    
    /**
     * Delegates to the current state and passes this symbol along, so the result follows whatever
     * setState last installed.
     */
    public final int evaluate(MovieOutput context) throws IOException {
        return this.state.evaluate(context, this);
    }
}
