/*
 * Steps through the decoded op array for emitOps; the visitor holds the same cursor, so getIndex
 * peeks at the next opcode and reset skips one op.
 */
package com.talvara;

class OpCursor implements Indexed {

    private int position = 0;
    private DecodedOp[] ops;
    private int count;

    protected OpCursor(DecodedOp[] ops) {
        this.ops = ops;
        count = ops.length;
    }

    public int getIndex() {
        return position < count ? ops[position].opcode : -1;
    }

    public void reset() {
        if (position < count) {
            position++;
        }
    }

    protected DecodedOp next() {
        return (position < count) ? ops[position++] : null;
    }
}
