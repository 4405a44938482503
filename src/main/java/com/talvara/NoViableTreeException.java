package com.talvara;

/**This exception is thrown when the parser encounters an unexpected token or AST node
 */

public class NoViableTreeException extends SourceParseException {
    public BaseToken token;
    public AstNode treeNode;

    /**
     * The token takes precedence when set. Otherwise the end-of-subtree marker is recognised by
     * reference comparison.
     */
    public String getMessage()
    {
        if(token != null)
            return "unexpected token: " + token.getText();
        if(treeNode == Engine.nullNode)
            return "unexpected end of subtree";
        else
            return "unexpected AST node: " + treeNode.toString();
    }

    /**
     * t must be non-null. Its getEnd and getStart values are passed to the superclass.
     */
    public NoViableTreeException(BaseToken t, String fileName)
    {
        super("NoViableAlt", fileName, t.getEnd(), t.getStart());
        token = t;
    }

}
