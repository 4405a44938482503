/*
 * Contract for a parser with setters for level, name, token listener, error sink and scope, and
 * getters that return parsed items, entries or a root code block.
 */
package com.talvara;

import java.util.List;

public interface ScriptParser
{
    void setLevel(int i);

    List getItems()
        throws SourceParseException, ScriptException;

    List getEntries()
        throws SourceParseException, ScriptException;

    CodeBlock getRoot()
        throws SourceParseException, ScriptException;

    void setName(String s);

    String getName();

    void setListener(TokenBuffer listener);

    void setErrorSink(ErrorSink sink);

    void setScope(ActionScope scope);
}
