package com.talvara;

/**
 * Node with code 163: duplicateMovieClip with the source clip, the new name and the depth as
 * children 0, 1 and 2.
 */
public class DuplicateClipAction extends Expression {

    public DuplicateClipAction(Node target, Node newName, Node depth) {
        super(163, new Node[] {target, newName, depth});
    }

    protected int maxChildren() {
        return 3;
    }

    public Object accept(NodeVisitor v, Object arg) {
        return v.visit(this, arg);
    }
}
