package com.talvara;

/**
 * Node whose text and string form are always the fixed "<ASTNULL>" marker.
 */
public class NullAstNode implements AstNode
{
    /**
     * Text representation of the null node
     */
    public String getText()
    {
        return "<ASTNULL>";
    }

    public String toString()
    {
        return getText();
    }
}
