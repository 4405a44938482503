package com.talvara;

/**
 * Swf7ParseSession creates ActionScriptLexer lexers and ActionScriptParser parsers
 * that share this factory's config.
 */
public class Swf7ParseSession extends ParseSession {

    public Swf7ParseSession(String basePackage, String source) {

        super(basePackage, source);

    }

    /**
     * Parsers and serializers from one factory share the same config object.
     */
    protected AbstractLexer createParser(LookaheadBuffer t) {
        ActionScriptLexer parser = new ActionScriptLexer(t);
        parser.setConfig(config);
        return parser;
    }

    /**
     * Gets the same config as the parsers.
     */
    protected ScriptParser createStorage(TokenStream source) {
        ActionScriptParser storage = new ActionScriptParser(source);
        storage.setConfig(config);
        return storage;
    }

    protected int getLimit() {
        return 7;
    }

}
