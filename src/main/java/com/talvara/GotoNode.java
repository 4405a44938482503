package com.talvara;

/**
 * An expression node that carries a boolean flag.
 */
public abstract class GotoNode extends Expression {

    /**
     * Package-private, so same-package code may set it without setFlagged. Defaults to false.
     */
    boolean flagged;

    public GotoNode(int operatorKey) {
        super(operatorKey);
    }

    public GotoNode(int operatorKey, Node[] children) {
        super(operatorKey, children);
    }

    /**
     * Returns true if this operator is flagged; false otherwise.
     */
    public final boolean isPlay() {
        return flagged;
    }

    /**
     * Sets the flag of this operator.
     */
    public final void setPlay(boolean flagged) {
        this.flagged = flagged;
    }

}
