package com.talvara;

/**
 * A goto node; its flag says whether playing goes on (gotoAndPlay) or stops (gotoAndStop).
 */
public abstract class GotoNode extends Expression {

    /**
     * Package-private, so same-package code may set it without setPlay. Defaults to false.
     */
    boolean flagged;

    public GotoNode(int operatorKey) {
        super(operatorKey);
    }

    public GotoNode(int operatorKey, Node[] children) {
        super(operatorKey, children);
    }

    /**
     * Returns true if this goto plays on; false if it stops.
     */
    public final boolean isPlay() {
        return flagged;
    }

    /**
     * Sets whether this goto plays on.
     */
    public final void setPlay(boolean flagged) {
        this.flagged = flagged;
    }

}
