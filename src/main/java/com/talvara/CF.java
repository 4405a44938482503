package com.talvara;

/**
 * The engine provider that KineticFusion loads by name: it hands out the conversion engine.
 */
public class CF implements Provider {

    public CF() {
    }

    public Codec get() {
        return new MovieCodec();
    }
}
