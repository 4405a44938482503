package com.talvara;

import java.util.Set;

/**
 * Declares a label's name, kind, count and range, and its resolution against a CodeBlock into a
 * set.
 */
public interface Label {
    public String getLabel();
    public CodeBlock getKind();
    public int getCount();
    public NamedFlag getRange();
    public Set resolve(CodeBlock c);
}
