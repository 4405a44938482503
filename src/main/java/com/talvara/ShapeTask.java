package com.talvara;

/**
 * Decompiler block post-processor of the player 4 to 6 codecs. Their action blocks recover
 * if/else and loops from jumps by the same rules as the player 7 one.
 */
public class ShapeTask extends FrameTask {

    public ShapeTask(ShapeVisitorTarget block, LabelRegistry labels) {
        super(block, labels);
    }
}
