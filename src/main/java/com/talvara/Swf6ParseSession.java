/*
 * Parse session that builds an ActionScriptLexer and an ActionScriptParser, passing both the
 * session's config, and reports 6 as its limit.
 */
package com.talvara;

/**
 * Parse session that builds both stages with the shared configuration.
 *
 */
public class Swf6ParseSession extends ParseSession {

  protected AbstractLexer createParser(LookaheadBuffer buffer) {
    ActionScriptLexer stage = new ActionScriptLexer(buffer);
    stage.setConfig(config);
    return stage;
  }

  protected ScriptParser createStorage(TokenStream source) {
    ActionScriptParser stage = new ActionScriptParser(source);
    stage.setConfig(config);
    return stage;
  }

  /**
   * The limit is a fixed 6, whatever configuration is in use.
   */
  protected int getLimit() {
    return 6;
  }

  public Swf6ParseSession(String signature, String systemId) {
    super(signature, systemId);
  }

}
