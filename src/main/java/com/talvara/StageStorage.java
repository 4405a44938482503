package com.talvara;

/**
 * The ActionScript parser of player version 6: the language of version 5 with switch, the strict
 * equality operators and instanceof, which the config's version enables.
 */
public class StageStorage extends StorageImpl {

    public StageStorage(ValueSupplier tokens) {
        super(tokens);
    }
}
