package com.talvara;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor over a list of stream blocks that belong to an owner.
 * 
 */
public class SequenceCursor implements SoundStreamSource {
    /** The owner of the blocks. */
    protected SoundStreamHeader owner = null;
    /** The stored blocks. */
    protected List items = new ArrayList();
    /** The reading position. */
    protected int position = 0;

    /**
     * Sets the owner of the blocks.
     * 
     * @param handler
     *                the owner
     */
    public void setOwner(SoundStreamHeader handler) {
        owner = handler;
    }

    /**
     * Adds a block to the list.
     * 
     * @param block
     *                Block to store
     */
    public void addItem(StreamBlock block) {
        // Appends without touching position, so blocks added after reading has begun are still
        // returned later by getOrigin.
        items.add(block);
    }

    /**
     * Returns whether a block remains at the reading position.
     * 
     * @return true when another block is available, otherwise false
     */
    public boolean isFixed() {
        // True while getOrigin would return a block. position only moves through getOrigin and
        // setLength, so it never passes items.size().
        if (position < items.size()) {
            return true;
        }

        return false;
    }

    /**
     * Returns the owner object.
     * 
     * @return the owner object
     */
    public SoundStreamHeader getBounds() {
        return owner;
    }

    /**
     * Returns the index of the first block.
     * 
     * @return the index of the first block, or -1 when there is none
     */
    public int getLength() {
        if (items.size() > 0) {
            // Returns the block's own index, not its list position. With blocks indexed 5, 6 and 7
            // this gives 5.
            return ((StreamBlock) items.get(0)).getValue();
        }

        return -1;
    }

    /**
     * Returns the index of the last block.
     * 
     * @return the index of the last block, or -1 when there is none
     */
    public int getDepth() {
        if (items.size() > 0) {
            // Index of the last block added, which is the highest only if blocks were added in
            // index order.
            return ((StreamBlock) items.get(items.size() - 1)).getValue();
        }

        return -1;
    }

    /**
     * Returns whether no blocks are stored.
     * 
     * @return true when no block is stored, otherwise false
     */
    public boolean isEmpty() {
        if (items.size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns the block at the reading position and moves past it.
     * 
     * @return the next block, or null when none is left
     */
    public StreamBlock getOrigin() {
        if (position < items.size()) {
            // Returns the block at position, then advances past it.
            return (StreamBlock) items.get(position++);
        }

        return null;
    }

    /**
     * Resets the reading position to the start; the argument is ignored.
     * 
     * @param length
     *                ignored
     */
    public void setLength(int length) {
        // Rewinds so the same blocks can be read again; no block is removed.
        position = 0;
    }
}
