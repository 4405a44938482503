package com.talvara;

/**
 * Inserts nodes into a block and shifts the block's labels to match.
 */
public class RegisterAssigner
{
    private CodeBlock block;
    private LabelRegistry registers;

    public RegisterAssigner(CodeBlock block, LabelRegistry registers)
    {
        this.block = block;
        this.registers = registers;
    }

    public int getSize()
    {
        return this.block.getCount();
    }

    /**
     * Inserts rather than replaces, then shifts the block's labels from position i.
     */
    public void setElement(int i, Node node)
    {
        this.block.getBody().insertChild(node, i);
        this.registers.shiftLabels(block, i);
    }

    /**
     * Inserts in array order, so earlier insertions move the later positions. nodes needs at least
     * as many entries as indices.
     */
    public void setElements(int[] indices, Node[] nodes)
    {
        for (int i = 0; i < indices.length; i++)
            this.setElement(indices[i], nodes[i]);
    }
}
