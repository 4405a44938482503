package com.talvara;

/**
 * The ActionScript lexer of player version 6. Its tokens are those of version 5; the version in
 * the config decides the keywords.
 */
public class StageParser extends BufferedParser {

    public StageParser(LookaheadBuffer buffer) {
        super(buffer);
    }
}
