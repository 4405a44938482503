/*
 * Abstract node holding a name and exactly one ActionBlock child, plus an optional depth.
 */
package com.talvara;

public abstract class CatchClause extends Node {

    // The name
    private String name;

    private int depth = -1;

    public CatchClause (int type, String s, ActionBlock a) {
    super(type, new Node[] {a} );
    name = s;
    }

    public String getName() { return name; }

    public void setDepth(int z) { depth = z; }
    /**
     * Only positive depths count, so the initial -1 and an explicit 0 both report no depth.
     */
    public boolean hasDepth() { if (depth > 0) return true; else return false; }
    public int getDepth() { return depth; }

    protected int maxChildren() { return 1; }

    public boolean isVoid() { return false; }

    public boolean hasSideEffects() { return false; }
}
