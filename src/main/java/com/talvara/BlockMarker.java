/*
 * Queued end of a parsed block: the stream offset where it ended and its block id.
 */
package com.talvara;

class BlockMarker {

    protected int offset;
    protected int blockId;
    final CodeDecoder owner;

    protected BlockMarker(CodeDecoder owner, int offset, int blockId) {
        this.owner = owner;
        this.offset = offset;
        this.blockId = blockId;
    }
}
