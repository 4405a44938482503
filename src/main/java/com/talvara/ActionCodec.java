package com.talvara;

import java.io.Writer;
import java.util.List;

/**
 * Builds, parses, writes and emits ActionScript code. Each operation reports failure through its own
 * declared exception type rather than IOException.
 */
public interface ActionCodec {
    
    
    
    
    
    
    
    
    

    CodeVisitor createShape(List nodes);
    
    
    
    Task createFill(CodeBlock context, LabelRegistry functionFactory);

    void write(Writer out, List script, ActionScope includeScope)
        throws ScriptWriteException;

    
    List parse(final String code, final String top, ActionScope contained)
        throws ParseErrorsException;
    
    void emit(final MovieOutput sink, final List code) throws WrappedException;
    
    void store(CodeVisitor shape, List fillInstructions) throws WrappedException;

    void render(CodeVisitor shape, List fillInstructions)
        throws WrappedException;
    
    
    void emit(final MovieOutput sink, final int tag, final List code)
        throws WrappedException;

    void setEnabled(boolean loader);

}
