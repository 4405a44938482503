/*
 * Label shifting runs only after the node is in the block body, at the same index, so the registry
 * always sees the grown body; getSize just reports the block's own count.
 */
package com.talvara;

/**
 * Inserts nodes into a block and shifts the block's labels to match.
 */
public class BlockInserter
{
    private CodeBlock block;
    private LabelRegistry labels;

    public BlockInserter(CodeBlock block, LabelRegistry labels)
    {
        this.block = block;
        this.labels = labels;
    }

    public int getSize()
    {
        return this.block.getCount();
    }

    public void insert(int i, Node node)
    {
        this.block.getBody().insertChild(node, i);
        this.labels.shiftLabels(block, i);
    }

    public void insertAll(int[] indices, Node[] nodes)
    {
        // Indices pair with nodes by position and apply in order, each against the body as already
        // grown by earlier inserts.
        for (int i = 0; i < indices.length; i++)
            this.insert(indices[i], nodes[i]);
    }
}
