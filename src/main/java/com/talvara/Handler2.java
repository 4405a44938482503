package com.talvara;

/**
 * A callback that receives a Mapping.
 */
public interface Handler2 {

    /**
     * Called once for each mapping that is passed to this handler.
     */
    void handle(Mapping mapping);

}
