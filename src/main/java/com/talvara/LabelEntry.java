/*
 * Pairs a label name with a flag recording whether any caller has taken it.
 */
package com.talvara;

public class LabelEntry {
    protected String label = null;
    protected boolean used = false;

    public LabelEntry(String label) {
        this.label = label;
    }

    public String takeLabel() {
        this.used = true;
        return this.label;
    }

}
