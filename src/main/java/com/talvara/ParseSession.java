package com.talvara;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One ActionScript parse session for one player version: a lexer over the source, the include,
 * semicolon and slash-path filters, and a parser that builds the syntax tree. Each piece of source
 * (the constructor's and each putEntry's) is parsed when its blocks or errors are first asked for
 * (after setScope, if called): getChildren then holds its blocks and getHeader its errors, which
 * are gathered instead of thrown; getEntries holds every piece.
 */
public abstract class ParseSession implements ItemSource {

    /** Settings and helpers of this version, shared by lexer and parser. */
    protected ActionCompiler config;

    protected ErrorCollector errors = new ErrorCollector();

    protected List entries = new ArrayList();

    protected List children = new ArrayList();

    /** The scope of the source (ActionCodecBase.parse hands it on); null is taken as button or frame code. */
    protected ActionScope scope;

    /** Whether the piece put last has been parsed. */
    private boolean parsed = true;

    public ParseSession(String code, String sourceName) {
        config = new ActionCompiler(getLimit());
        putEntry(code, sourceName);
    }

    /** The player version of this mapping. */
    protected abstract int getLimit();

    protected abstract AbstractLexer createParser(LookaheadBuffer buffer);

    protected abstract ScriptParser createStorage(TokenStream tokens);

    public void putEntry(String code, String sourceName) {
        entries.add(new String[] {code, sourceName});
        parsed = false;
    }

    /**
     * The scope of the piece put last (when its blocks or errors have not been read yet) and of
     * those that follow: in clip actions on(...) takes the clip event flags, else the button flags.
     */
    public void setScope(ActionScope scope) {
        this.scope = scope;
    }

    /** Parses the piece put last, once, when its blocks or errors are first asked for. */
    private void parseEntry() {
        if (parsed) {
            return;
        }
        parsed = true;
        String[] entry = (String[]) entries.get(entries.size() - 1);
        String code = entry[0];
        String sourceName = entry[1];
        errors.reset();
        children = new ArrayList();
        AbstractLexer lexer = createParser(new StringCharStream(code));
        lexer.setSourceName(sourceName);
        if (lexer instanceof ActionScriptLexer) {
            ((ActionScriptLexer) lexer).setErrorHandler(errors);
        }
        IncludeHandler includes = new IncludeHandler(lexer, lexer, errors);
        ScriptParser parser = createStorage(filter(includes));
        includes.setFileSink(parser);
        parser.setName(sourceName);
        parser.setErrorSink(errors);
        parser.setScope(scope);
        try {
            children.addAll(parser.getItems());
        } catch (SourceParseException e) {
            errors.addError(e);
        } catch (ScriptException e) {
            errors.addError(e);
        }
    }

    /**
     * Puts the semicolon filter (or, with strict semicolons, the newline remover) and, with slash
     * ids, the slash-path joiner over the tokens.
     */
    static TokenStream filter(TokenStream tokens) {
        Configuration settings = Configuration.getInstance();
        if (settings.isStrictSemicolonSupport()) {
            ParserStream stream = new ParserStream(tokens);
            stream.exclude(ActionScriptLexer.NEWLINE);
            tokens = stream;
        } else {
            tokens = new TokenFilter(tokens);
        }
        if (settings.isSlashIdSupport()) {
            tokens = new ExpressionParser(tokens);
        }
        return tokens;
    }

    /**
     * The token source of an include file, whose text the lexer reads already (IncludeHandler has
     * set its reader).
     */
    static TokenStream createParser(AbstractLexer lexer, String content) {
        return lexer;
    }

    /** Logs the errors found in a source (an include file). */
    static void reportUnused(Logger2 logger, List errors, String file) {
        for (Iterator i = errors.iterator(); i.hasNext();) {
            logger.error(file + ": " + i.next());
        }
    }

    public ErrorSink getHeader() {
        parseEntry();
        return errors;
    }

    public List getEntries() {
        return entries;
    }

    public List getChildren() {
        parseEntry();
        return children;
    }

    public Object getUserData() {
        return config;
    }
}
