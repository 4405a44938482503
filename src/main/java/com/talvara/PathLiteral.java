/*
 * Leaf operation node holding one text value that serves as both its name and its label. It
 * reports itself as void with no side effects and accepts no children. It compares equal to any
 * NamedEntity whose getName matches that text.
 */
package com.talvara;

public class PathLiteral extends Operation implements NamedEntity {
    protected String text;

    public PathLiteral(String pathData) {
        super(257);
        this.text = pathData;
    }

    public String getName() {
        return this.text;
    }

    public String getLabel() {
        return this.text;
    }

    public boolean isVoid() {
        return true;
    }

    public boolean hasSideEffects() {
        return false;
    }

    protected int maxChildren() {
        return 0;
    }

    public boolean equals(Object obj) {
        if ((obj instanceof NamedEntity)) {
            NamedEntity name = (NamedEntity) obj;
            return this.text.equals(name.getName());
        }
        return false;
    }

    public Object accept(NodeVisitor visitor,Object arg) {
        return visitor.visit(this,arg);
    }
}
