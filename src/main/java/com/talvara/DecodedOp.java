package com.talvara;

public class DecodedOp {
    public int offset, opcode, blockId;
    public byte[] data;
    /**
     * label names this op as a target; targetLabel is where it jumps.
     */
    public String label, targetLabel;

    protected DecodedOp(int blockId, int offset, int opcode, byte[] data) {
        this.blockId = blockId;
        this.offset = offset;
        this.opcode = opcode;
        this.data = data;
    }

}
