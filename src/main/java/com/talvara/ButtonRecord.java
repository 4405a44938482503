package com.talvara;

import java.io.Serializable;

/**
 * One layer of a button: the symbol shown in the up, over, down and hit states it is flagged for,
 * at a depth, with a matrix and a colour transform.
 */
public class ButtonRecord implements Serializable {

    public static final int UP = 0x01;
    public static final int OVER = 0x02;
    public static final int DOWN = 0x04;
    public static final int HIT = 0x08;

    protected Symbol symbol;
    protected int states;
    protected int depth;
    protected TransformMatrix matrix;
    protected AlphaColorTransform colorTransform;

    /** The states are the SWF bits UP, OVER, DOWN and HIT. */
    public ButtonRecord(Symbol symbol, int states, int depth, TransformMatrix matrix,
            AlphaColorTransform colorTransform) {
        this.symbol = symbol;
        this.states = states;
        this.depth = depth;
        this.matrix = matrix;
        this.colorTransform = colorTransform;
    }

    public Symbol getSymbol() { return symbol; }

    public int getStates() { return states; }

    public boolean isUp() { return (states & UP) != 0; }

    public boolean isOver() { return (states & OVER) != 0; }

    public boolean isDown() { return (states & DOWN) != 0; }

    public boolean isHit() { return (states & HIT) != 0; }

    public int getDepth() { return depth; }

    public TransformMatrix getMatrix() { return matrix; }

    public AlphaColorTransform getColorTransform() { return colorTransform; }
}
