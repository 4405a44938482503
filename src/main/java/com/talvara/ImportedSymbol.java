/*
 * Symbol definition for an asset that is imported by name. writeDefinition emits one import-assets
 * tag that binds the stored name to the expected id, taking value as the source, and returns that
 * id unchanged.
 */
package com.talvara;

import java.io.IOException;

public class ImportedSymbol extends SymbolDefinition {
    
    
    protected String name;
    protected String value;
    
    public ImportedSymbol(String name, String value) 
    {
        this.name = name;
        this.value = value;
    }
    
    public SymbolType getKind() 
    {
        return SymbolType.IMPORTED_SYMBOL;
    }
    
    public String getName() 
    {
        return this.name;
    }
    
    public String getValue()
    {
        return this.value;
    }
    
    protected int writeDefinition(MovieOutput context, int expectedId, String symbolName) throws IOException {
        
        
        
        
        // The single-element arrays pair the name with expectedId; symbolName is not used here.
        context.getTagWriter().tagImportAssets(this.value, new String[] {this.name}, 
                new int[] {expectedId});
        
        
        return expectedId;
    }
    
    
    
    public Object accept(Visitor visitor, Object obj) 
    throws Exception {
        return visitor.visit(this, obj);
    }
}
