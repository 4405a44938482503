package com.talvara;

/**
 * The ActionScript lexer of player version 7, which adds the ActionScript 2 keywords (class,
 * interface, extends, implements, try, catch, finally, throw, ...) through the config's version.
 */
public class ParserImpl extends StageParser {

    public ParserImpl(LookaheadBuffer buffer) {
        super(buffer);
    }
}
