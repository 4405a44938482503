/*
 * Expression node with two child nodes plus a start and an end value, where equality also requires
 * matching start and end.
 */
package com.talvara;

public class GetUrl2Node extends Expression {
    protected int start;
    protected int end;

    public GetUrl2Node(Node input, Node output, int start, int end) {
        super(170, new Node[] {input, output});
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * True only when super.equals holds and both start and end match; an object of any other type
     * gives false.
     */
    public boolean equals(Object other) {
        if (other instanceof GetUrl2Node) {
            GetUrl2Node range = (GetUrl2Node)other;

            if (super.equals(other)) {
                if (start == range.start && end == range.end)
                    return true;
            }
        }
        return false;
    }

    protected int maxChildren() {
        return 2;
    }

    public Object accept(NodeVisitor visitor, Object obj) {
        return visitor.visit(this, obj);
    }

}
