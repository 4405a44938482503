package com.talvara;

/**
 * A jump's reference to a named label: the label name, the block that holds the jump, and the
 * jump's position in that block. LabelRegistry creates them; if and jump nodes carry them.
 */
public interface LabelReference {

    String getDescription();

    void setDescription(String description);

    CodeBlock getSourceType();

    int getPriority();
}
