/*
 * A go-to node with no children that carries a label string and is dispatched to a NodeVisitor
 * through accept.
 */
package com.talvara;

public class GotoLabelNode extends GotoNode {

    protected String value;

    public GotoLabelNode(String value) {
        super(172);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Equal when the other is a GotoLabelNode whose value is the same by == and whose isPlay
     * result matches.
     */
    public boolean equals(Object o) {
        if (o instanceof GotoLabelNode) {
            if (((GotoLabelNode)o).value == this.value) {
                if (((GotoLabelNode)o).isPlay() == this.isPlay())
                    return true;
                return false;
            }
            return false;
        }
        return false;
    }

    protected int maxChildren() {
        return 0;
    }

    public Object accept(NodeVisitor v, Object state) {
        return v.visit(this, state);
    }
}
