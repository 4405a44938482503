/*
 * Parse session for version 5 that builds an ActionScriptLexer and an ActionScriptParser, gives
 * each the session's config before returning it, and reports 5 as its limit.
 */
package com.talvara;

public class Swf5ParseSession extends ParseSession {

    public Swf5ParseSession(String label, String name) {
        // Both strings go straight to ParseSession, and this class adds only the two stage
        // factories and the limit.
        super(label, name);
    }

    /**
     * Fixed limit for this mapping type.
     */
    protected int getLimit() {
        return 5;
    }

    /**
     * Parser and storage share one config.
     */
    protected AbstractLexer createParser(LookaheadBuffer lexer) {
        ActionScriptLexer parser = new ActionScriptLexer(lexer);
        parser.setConfig(config);
        return parser;
    }

    protected ScriptParser createStorage(TokenStream vs) {
        ActionScriptParser storage = new ActionScriptParser(vs);
        storage.setConfig(config);
        return storage;
    }

}
