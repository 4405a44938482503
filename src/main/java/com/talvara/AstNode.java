package com.talvara;

/**
 * A node of a parse tree, as far as parse errors name it.
 */
public interface AstNode {
    String getText();
}
