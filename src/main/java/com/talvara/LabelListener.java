package com.talvara;

/**
 * A callback that receives a Label.
 */
public interface LabelListener {

    /**
     * Called once for each mapping that is passed to this handler.
     */
    void handle(Label mapping);

}
