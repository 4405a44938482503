/*
 * Builds syntax trees from the filtered ActionScript token stream by recursive descent. getItems
 * runs parseProgram once and caches the block list, and getRoot and getEntries read from that
 * list. setConfig must come before parsing: it sets the level and supplies the helpers that turn
 * event names, assignments, for loops and calls into nodes. Calling setLevel afterwards overrides
 * that level. Every token read goes through the overridden LA, LT and consume, which hand out the
 * tokens splitPath puts back in pending before those of the underlying buffer. Depth counters
 * follow the nesting of functions, loops, with blocks and conditional branches to check break,
 * continue and return and to steer call translation and path splitting.
 */
package com.talvara;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ActionScript parser of player versions 5 to 7 (the config's version enables the newer
 * statements and operators): it reads the tokens of ActionScriptLexer (through the include,
 * semicolon and slash-path filters) and builds the syntax tree with ActionCompiler's helpers. The
 * result is a list of blocks: the frame actions as a FrameActionsNode, and each on/onClipEvent
 * handler as an EventHandlerNode.
 *
 * Every statement rule catches its own parse errors, gives them to the error sink with their line
 * and skips to the end of the statement, so one error does not end the parse.
 */
public class ActionScriptParser extends LookaheadParser implements ScriptParser {

    /**
     * Short local aliases of the lexer's token numbers. Less common types are written with the
     * ActionScriptLexer prefix instead.
     */
    private static final int EOF = ActionScriptLexer.EOF, DIV = ActionScriptLexer.DIV,
        LBRACE = ActionScriptLexer.LBRACE, RBRACE = ActionScriptLexer.RBRACE, COMMA = ActionScriptLexer.COMMA,
        DOT = ActionScriptLexer.DOT, LBRACKET = ActionScriptLexer.LBRACKET, RPAREN = ActionScriptLexer.RPAREN,
        SEMI = ActionScriptLexer.SEMI, LPAREN = ActionScriptLexer.LPAREN, ASSIGN = ActionScriptLexer.ASSIGN,
        PLUS = ActionScriptLexer.PLUS, MINUS = ActionScriptLexer.MINUS, COLON = ActionScriptLexer.COLON,
        QUESTION = ActionScriptLexer.QUESTION, RBRACKET = ActionScriptLexer.RBRACKET,
        INCDEC = ActionScriptLexer.INCDEC, NUMBER = ActionScriptLexer.NUMBER,
        STRING = ActionScriptLexer.STRING, IDENT = ActionScriptLexer.IDENT, PATH = ActionScriptLexer.PATH,
        DOTDOT = ActionScriptLexer.DOTDOT;

    /**
     * Supplies the version and the helpers that build event flags, assignments, for loops, path
     * expressions and calls. It is dereferenced during parsing, so it must be set before getItems.
     */
    protected ActionCompiler config;

    /**
     * A collector is present from the start, so errors are kept even when setErrorSink is never
     * called.
     */
    protected ErrorSink errorSink = new ErrorCollector();

    /**
     * Also passed to setFilename, so error positions name this source.
     */
    protected String name;

    /**
     * The player version that decides which constructs are accepted. Switch, strict equality and
     * instanceof need 6, and casts need 7.
     */
    protected int level;

    /** The code's scope: in clip actions on(...) takes the clip event flags, else the button flags. */
    protected ActionScope scope;

    /** Tokens put back in front of the token buffer (a slash path split into name and ':'). */
    private List pending = new ArrayList();

    /** Class and interface names declared or imported in this source, for casts. */
    private Set typeNames = new HashSet();

    /** The frame block and the handler blocks, once parsed. */
    private List items = null;

    /** Nesting of function bodies, for return. */
    private int functionDepth = 0;

    /** Nesting of loops and switches, for break and continue. */
    private int loopDepth = 0;

    /** Nesting of the first branches of conditionals, where "a:" is a name and the ':'. */
    private int colonDepth = 0;

    /**
     * Nesting of with blocks, where the timeline functions (play, gotoAndStop, ...) are calls that
     * the with object answers, not actions on the current timeline.
     */
    private int withDepth = 0;

    public ActionScriptParser(TokenStream tokens) {
        // The lexer's name table is used so that mismatch messages show names such as "';'" and
        // "identifier".
        super(tokens, 2);
        tokenNames = ActionScriptLexer.tokenNames;
    }

    public void setConfig(ActionCompiler config) {
        this.config = config;
        // The level follows the config's version; a later setLevel call replaces it.
        this.level = config.version;
    }

    public void setErrorSink(ErrorSink sink) {
        this.errorSink = sink;
    }

    public void setScope(ActionScope scope) {
        this.scope = scope;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
        // Errors built by error() read the name back through getFilename.
        setFilename(name);
    }

    public String getName() {
        return name;
    }

    public void setListener(TokenBuffer tokens) {
        // The put-back tokens in pending are not cleared here, so they are still served before the
        // new buffer's tokens.
        setTokenBuffer(tokens);
    }

    public void reportError(SourceParseException e) {
        // The error is recorded without being thrown, so the caller decides whether to skip tokens
        // or go on.
        errorSink.addError(e);
    }

    /** The blocks of the source: the frame block, then the event handlers. */
    public List getItems() throws SourceParseException, ScriptException {
        // The parse runs on the first call only; later calls return the cached list without
        // parsing again or reporting again.
        if (items == null) {
            items = parseProgram();
        }
        return items;
    }

    /** The statements of the frame block. */
    public List getEntries() throws SourceParseException, ScriptException {
        // getRoot triggers the parse when needed. A source with only handlers has no root, so the
        // list comes back empty.
        CodeBlock root = getRoot();
        List entries = new ArrayList();
        if (root != null) {
            Node block = root.getBody();
            // The entries are the frame block body's children in source order.
            for (int i = 0; i < block.getChildCount(); i++) {
                entries.add(block.getChild(i));
            }
        }
        return entries;
    }

    /** The frame block, or null when the source holds only event handlers. */
    public CodeBlock getRoot() throws SourceParseException, ScriptException {
        List blocks = getItems();
        // parseProgram puts the frame block first whenever it creates one, so only index 0 needs
        // checking.
        if (!blocks.isEmpty() && blocks.get(0) instanceof FrameActionsNode) {
            return (CodeBlock) blocks.get(0);
        }
        return null;
    }

    // ---- token access (with the put-back tokens in front) ----

    public void consume() {
        if (!pending.isEmpty()) {
            // Put-back tokens are consumed from the front, in the order splitPath inserted them.
            pending.remove(0);
        } else {
            super.consume();
        }
    }

    public int LA(int i) throws ScriptException {
        // Positions count from 1. The first pending.size() positions are the put-back tokens, and
        // the rest are shifted onto the buffer: with two pending tokens, LA(3) is the buffer's
        // LA(1).
        if (i <= pending.size()) {
            return ((BaseToken) pending.get(i - 1)).getIndex();
        }
        return super.LA(i - pending.size());
    }

    public BaseToken LT(int i) throws ScriptException {
        if (i <= pending.size()) {
            return (BaseToken) pending.get(i - 1);
        }
        // Same shift as LA, so LT(i) and LA(i) always describe the same token.
        return super.LT(i - pending.size());
    }

    /**
     * With slash ids, "a:" before a name is joined into one path token; where a ':' is due (after
     * '?', a case value, an object key, a name with a type) it is split back into the name and the
     * ':'.
     */
    private void splitPath() throws ScriptException {
        // Only PATH tokens are split; every other token is left alone.
        if (LA(1) != PATH) {
            return;
        }
        BaseToken t = LT(1);
        String text = t.getText();
        // The path text without its last character; for "a:" this is "a".
        String id = text.substring(0, text.length() - 1);
        // A path such as "/a/b:" or a bare ":" does not reduce to a plain name, so it stays one
        // PATH token for parsePrimary.
        if (!text.endsWith(":") || id.length() == 0 || !isIdentifier(id)) {
            return;
        }
        // The PATH is consumed first. The two inserts at index 0 run in reverse order, so the
        // IDENT ends up in front of the COLON.
        consume();
        pending.add(0, copyToken(t, COLON, ":"));
        pending.add(0, copyToken(t, IDENT, id));
    }

    private static boolean isIdentifier(String s) {
        // An empty string passes this loop, which is why splitPath checks the length separately.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(i == 0 ? ActionScriptLexer.isIdentifierStart(c) : ActionScriptLexer.isIdentifierPart(c))) {
                return false;
            }
        }
        return true;
    }

    private static BaseToken copyToken(BaseToken t, int type, String text) {
        // Both new tokens keep the path token's position, so errors on either point at where the
        // path stood.
        Token token = new Token(type, text);
        token.setStart(t.getStart());
        token.setEnd(t.getEnd());
        return token;
    }

    private SourceParseException error(String message, BaseToken at) {
        // Tokens carry the column as their start and the line as their end, because createToken
        // fills them from the column and line that startToken saved. The exception therefore gets
        // the line first and the column second.
        return new SourceParseException(message, getFilename(), at.getEnd(), at.getStart());
    }

    private SourceParseException unexpected() throws ScriptException {
        // The current token is not consumed; the caller's recover call skips it.
        return new NoViableTreeException(LT(1), getFilename());
    }

    private String matchIdentifier() throws SourceParseException, ScriptException {
        // splitPath runs first, so a name joined to its following ':' by the path filter (as in
        // "var x:Number") still matches as IDENT and leaves the ':' for the type annotation.
        splitPath();
        BaseToken t = LT(1);
        match(IDENT);
        return t.getText();
    }

    /**
     * ';' ends a statement; it may be left out before '}', else, case, default and at the end of
     * input.
     */
    private void endStatement() throws SourceParseException, ScriptException {
        // The closing '}', else, case, default or end of input is left unconsumed for the
        // enclosing rule.
        if (LA(1) == SEMI) {
            consume();
        } else if (LA(1) != RBRACE && LA(1) != EOF && LA(1) != ActionScriptLexer.ELSE
                && LA(1) != ActionScriptLexer.CASE && LA(1) != ActionScriptLexer.DEFAULT) {
            // Any other token where a statement should end is a missing-semicolon error.
            throw new MismatchedTokenException(tokenNames, LT(1), SEMI, false, getFilename());
        }
    }

    /** After an error: skips to the end of the statement. */
    private void recover() throws ScriptException {
        // At least one token is consumed unless the parser already stands at end of input, '}' or
        // ';'. This keeps an error raised at the first token of a statement from being parsed
        // again forever.
        if (LA(1) != EOF && LA(1) != RBRACE && LA(1) != SEMI) {
            consume();
        }
        while (LA(1) != EOF && LA(1) != SEMI && LA(1) != RBRACE) {
            consume();
        }
        // A ';' belongs to the broken statement and is consumed. A '}' is left for the enclosing
        // block's match.
        if (LA(1) == SEMI) {
            consume();
        }
    }

    // ---- program and statements ----

    protected List parseProgram() throws SourceParseException, ScriptException {
        // Top-level statements go into one frame block, and each handler gets its own block.
        ActionBlock frame = new ActionBlock();
        List handlers = new ArrayList();
        while (LA(1) != EOF) {
            try {
                // Only at the top level does "on(" or "onClipEvent(" start a handler. Inside a
                // block the same words parse as an ordinary call.
                if (LA(1) == IDENT && LA(2) == LPAREN
                        && (LT(1).getText().equals("onClipEvent") || LT(1).getText().equals("on"))) {
                    handlers.add(parseHandler());
                } else if (LA(1) == RBRACE) {
                    reportError(unexpected());
                    consume();
                } else {
                    addStatement(frame, parseStatement());
                }
            } catch (SourceParseException e) {
                reportError(e);
                recover();
            }
        }
        List blocks = new ArrayList();
        // A frame block is added when it has statements or when there are no handlers. An empty
        // source therefore gives one empty FrameActionsNode, and the returned list is never empty.
        if (frame.getChildCount() > 0 || handlers.isEmpty()) {
            blocks.add(new FrameActionsNode(frame));
        }
        blocks.addAll(handlers);
        return blocks;
    }

    /**
     * onClipEvent(load, enterFrame) {...} or on(press, keyPress "<Left>") {...}; the flags of on are
     * those of a button, or in clip actions the clip event flags (player 6 and later).
     */
    private EventHandlerNode parseHandler() throws SourceParseException, ScriptException {
        boolean onClip = scope == ActionScope.clipActions;
        // The event list is read differently for onClipEvent than for on, and on differently again
        // inside clip actions.
        boolean clipEvent = LT(1).getText().equals("onClipEvent");
        consume();
        match(LPAREN);
        int flags = 0;
        do {
            BaseToken t = LT(1);
            String event = matchIdentifier();
            int flag;
            if (event.equals("keyPress") && LA(1) == STRING) {
                // The key text such as "<Left>" becomes a key code through the config. For a code
                // of 13, a button condition gets 13 << 9 = 0x1A00, and a clip event gets 0x20000 |
                // 13 << 24 = 0x0D020000.
                int code = config.parseCharacter(LT(1).getText());
                consume();
                // a button condition holds the key in bits 9-15, a clip event flag in bits 24-31
                flag = clipEvent || onClip ? 0x20000 | code << 24 : code << 9;
            } else if (clipEvent) {
                // onClipEvent names are looked up with getTopLevelProperty, and on inside clip
                // actions with getMovieProperty. A button's on tries getObjectProperty first and
                // then getMovieProperty; a result of 0 means the name was not found.
                flag = config.getTopLevelProperty(event);
            } else if (onClip) {
                flag = config.getMovieProperty(event);
            } else {
                flag = config.getObjectProperty(event);
                if (flag == 0) {
                    flag = config.getMovieProperty(event);
                }
            }
            if (flag == 0) {
                // The error points at the event name, and the rest of the handler is skipped by
                // the caller's recovery.
                throw error("unknown event: " + event, t);
            }
            // The flags are ORed, so naming the same event twice has no further effect.
            flags |= flag;
            if (LA(1) != COMMA) {
                break;
            }
            consume();
        } while (true);
        match(RPAREN);
        // After ')' the handler body must be a braced block.
        return new EventHandlerNode(flags, parseBlock());
    }

    /** Adds a statement to a block; a nested block's statements stand in the block itself. */
    private void addStatement(ActionBlock block, Node statement) {
        // Empty statements and import give null and add nothing.
        if (statement == null) {
            return;
        }
        // A nested block is flattened into the enclosing one, so "{ a(); }" adds a() itself. This
        // also lets parseClass hand back several statements as one.
        if (statement instanceof ActionBlock) {
            Node[] children = ((ActionBlock) statement).getChildren();
            for (int i = 0; i < statement.getChildCount(); i++) {
                block.addChild(children[i]);
            }
        } else {
            block.addChild(statement);
        }
    }

    /** '{' statements '}' */
    private ActionBlock parseBlock() throws SourceParseException, ScriptException {
        match(LBRACE);
        ActionBlock block = new ActionBlock();
        // The loop stops at end of input as well, and the match below then reports the missing
        // '}'.
        while (LA(1) != RBRACE && LA(1) != EOF) {
            try {
                addStatement(block, parseStatement());
            } catch (SourceParseException e) {
                reportError(e);
                recover();
            }
        }
        // A mismatch here propagates to the caller's handler, so an unclosed block ends the
        // statement that contains it.
        match(RBRACE);
        return block;
    }

    /**
     * The body of if, while, for, with and the like: one statement, made a block. A ';' that
     * TokenFilter put after the header's ')' at its line end (its text is ");", a written one is
     * ";") does not end the body.
     */
    private ActionBlock parseBody() throws SourceParseException, ScriptException {
        ActionBlock block = new ActionBlock();
        if (LA(1) == SEMI && !";".equals(LT(1).getText())) {
            consume();
        }
        // A braced body is flattened by addStatement, so "if (c) { a(); }" and "if (c) a();" give
        // the same block.
        addStatement(block, parseStatement());
        return block;
    }

    protected Node parseStatement() throws SourceParseException, ScriptException {
        BaseToken t = LT(1);
        // Cases that break out of this switch fall through to the expression statement at the end.
        switch (LA(1)) {
        case LBRACE:
            return parseBlock();
        case SEMI:
            // A lone ';' is an empty statement and yields no node.
            consume();
            return null;
        case ActionScriptLexer.VAR: {
            Node n = parseVar();
            endStatement();
            return n;
        }
        case ActionScriptLexer.IF: {
            consume();
            Node cond = parseCondition();
            // An inner if's parseBody sees a following else first, so else binds to the nearest
            // if.
            ActionBlock then = parseBody();
            ActionBlock otherwise = null;
            if (LA(1) == ActionScriptLexer.ELSE) {
                consume();
                otherwise = parseBody();
            }
            return new IfNode(cond, then, otherwise);
        }
        case ActionScriptLexer.WHILE: {
            consume();
            Node cond = parseCondition();
            return new WhileNode(cond, parseLoopBody());
        }
        case ActionScriptLexer.DO: {
            consume();
            // The do body counts as a loop body, so break and continue are accepted inside it.
            ActionBlock body = parseLoopBody();
            match(ActionScriptLexer.WHILE);
            Node cond = parseCondition();
            endStatement();
            return new DoWhileNode(cond, body);
        }
        case ActionScriptLexer.FOR:
            return parseFor();
        case ActionScriptLexer.BREAK:
            consume();
            // The keyword is consumed before the check, so recovery resumes after it.
            if (loopDepth == 0) {
                throw error("break outside a loop", t);
            }
            endStatement();
            return new BreakNode();
        case ActionScriptLexer.CONTINUE:
            consume();
            if (loopDepth == 0) {
                throw error("continue outside a loop", t);
            }
            endStatement();
            return new ContinueNode();
        case ActionScriptLexer.RETURN: {
            consume();
            if (functionDepth == 0) {
                throw error("return outside a function", t);
            }
            // A return without a value yields undefined. A value is parsed unless ';', '}' or the
            // end of input follows.
            Node value = new UndefinedNode();
            if (LA(1) != SEMI && LA(1) != RBRACE && LA(1) != EOF) {
                value = parseExpression();
            }
            endStatement();
            return new ReturnNode(value);
        }
        case ActionScriptLexer.FUNCTION:
            // Only "function name" is a declaration. An anonymous function falls through to the
            // expression path and is parsed by parsePrimary as a function literal.
            if (LA(2) == IDENT) {
                consume();
                String fname = matchIdentifier();
                String[] params = parseParameters();
                return new FunctionNode(fname, params, parseFunctionBody());
            }
            break;
        case ActionScriptLexer.WITH: {
            consume();
            Node target = parseCondition();
            // The finally restores the depth even when the body throws, so later calls are not
            // translated as if still inside the with block.
            withDepth++;
            try {
                return new WithNode(target, parseBody());
            } finally {
                withDepth--;
            }
        }
        case ActionScriptLexer.SWITCH:
            if (level < 6) {
                // reported, and parsed all the same so that the rest reads well
                reportError(error("switch needs player version 6 or later", t));
            }
            return parseSwitch();
        case ActionScriptLexer.TRY:
            return parseTry();
        case ActionScriptLexer.THROW: {
            consume();
            Node value = parseExpression();
            endStatement();
            return new ThrowNode(value);
        }
        case ActionScriptLexer.CLASS:
        case ActionScriptLexer.INTERFACE:
        case ActionScriptLexer.DYNAMIC:
        case ActionScriptLexer.INTRINSIC:
            return parseClass();
        case ActionScriptLexer.IMPORT: {
            consume();
            String type = parseTypeName();
            // parseTypeName stops before ".*" because no IDENT follows the dot. A wildcard import
            // adds no names, while "import a.b.C" adds "C" for cast detection.
            if (LA(1) == DOT) {
                consume();
                match(ActionScriptLexer.STAR);
            } else {
                typeNames.add(type.substring(type.lastIndexOf('.') + 1));
            }
            endStatement();
            return null;
        }
        case IDENT:
            // Only tellTarget and ifFrameLoaded are built here; any other call goes through the
            // expression path.
            if (LA(2) == LPAREN) {
                String word = t.getText();
                if (word.equals("tellTarget")) {
                    consume();
                    Node target = parseCondition();
                    ActionBlock body = parseBody();
                    if (target instanceof ConstantString) {
                        // A constant string target is stored as its label; any other target is
                        // kept as an expression to evaluate.
                        return new TellTargetNode(((ConstantString) target).getLabel(), body);
                    }
                    return new TellTargetNode(target, body);
                }
                if (word.equals("ifFrameLoaded")) {
                    consume();
                    match(LPAREN);
                    Node frame = parseExpression();
                    // With two arguments, only the second expression is kept as the frame.
                    if (LA(1) == COMMA) {
                        consume();
                        frame = parseExpression();
                    }
                    match(RPAREN);
                    ActionBlock body = parseBody();
                    // A literal integer frame gives a WaitForFrameNode, and a computed frame gives
                    // a WaitForFrame2Node.
                    if (frame instanceof IntegerLiteral) {
                        return new WaitForFrameNode(((IntegerLiteral) frame).getIntValue(), body);
                    }
                    return new WaitForFrame2Node(frame, body);
                }
            }
            break;
        default:
            break;
        }
        // Anything else must be an expression followed by the end of a statement.
        Node expr = parseExpression();
        endStatement();
        return toStatement(expr);
    }

    /** An expression used as a statement. */
    private Node toStatement(Node expr) {
        // StatementValue nodes are unwrapped, and Expression nodes stand as they are. Any other
        // node is wrapped so that its value is used as a statement.
        if (expr instanceof StatementValue) {
            return ((StatementValue) expr).getInner();
        }
        if (expr instanceof Expression) {
            return expr;
        }
        return new ExpressionStatement(expr);
    }

    private ActionBlock parseLoopBody() throws SourceParseException, ScriptException {
        // The finally restores the count so that an error inside the body does not leave break
        // allowed outside it.
        loopDepth++;
        try {
            return parseBody();
        } finally {
            loopDepth--;
        }
    }

    /** '(' expression ')' */
    private Node parseCondition() throws SourceParseException, ScriptException {
        // This is also used for the targets of with and tellTarget, and for do-while's condition.
        match(LPAREN);
        Node cond = parseExpression();
        match(RPAREN);
        return cond;
    }

    /** var a[:T] [= e] (, b ...)* */
    private Node parseVar() throws SourceParseException, ScriptException {
        match(ActionScriptLexer.VAR);
        VarListNode list = new VarListNode();
        do {
            // matchIdentifier splits "a:" paths, so "var a:Number" reads as the name a followed by
            // its type.
            ConstantString id = new ConstantString(matchIdentifier());
            // The type annotation is parsed and then discarded; it has no effect on the tree.
            parseTypeAnnotation();
            if (LA(1) == ASSIGN) {
                consume();
                list.addChild(new VarAssignmentNode(id, parseAssignment()));
            } else {
                list.addChild(new VarNode(id));
            }
            if (LA(1) != COMMA) {
                break;
            }
            consume();
        } while (true);
        // A single declaration is returned by itself. "var a = 1, b" gives a VarListNode holding a
        // VarAssignmentNode and a VarNode.
        return list.getChildCount() == 1 ? list.getChild(0) : list;
    }

    private void parseTypeAnnotation() throws SourceParseException, ScriptException {
        if (LA(1) == COLON) {
            consume();
            parseTypeName();
        }
    }

    /** A dotted type name. */
    private String parseTypeName() throws SourceParseException, ScriptException {
        StringBuffer type = new StringBuffer(matchIdentifier());
        // The loop stops at a '.' that is not followed by a name, leaving ".*" for the import
        // rule.
        while (LA(1) == DOT && LA(2) == IDENT) {
            consume();
            type.append('.').append(matchIdentifier());
        }
        return type.toString();
    }

    /** for (init; cond; update) body, or for ([var] name in object) body */
    private Node parseFor() throws SourceParseException, ScriptException {
        match(ActionScriptLexer.FOR);
        match(LPAREN);
        // A for-in is recognised by lookahead alone: IN at position 2 for "for (k in o)" and at
        // position 3 for "for (var k in o)".
        boolean isVar = LA(1) == ActionScriptLexer.VAR;
        if ((isVar && LA(2) == IDENT) || LA(1) == IDENT) {
            int k = isVar ? 3 : 2;
            if (LA(k) == ActionScriptLexer.IN) {
                if (isVar) {
                    consume();
                }
                String var = matchIdentifier();
                match(ActionScriptLexer.IN);
                Node object = parseExpression();
                match(RPAREN);
                // At level 5 and below, the object expression is rewritten by the config's
                // toPathExpression.
                if (level <= 5) {
                    object = config.toPathExpression(object);
                }
                ForInNode loop = new ForInNode(object, new ConstantString(var), parseLoopBody());
                // The flag records the var form.
                loop.setFlag(isVar);
                return loop;
            }
        }
        // An omitted initialiser becomes an EmptyStatement, so the first ';' is still matched.
        Node init = new EmptyStatement();
        if (LA(1) != SEMI) {
            init = isVar ? parseVar() : toStatement(parseExpression());
        }
        match(SEMI);
        Node cond = null;
        if (LA(1) != SEMI) {
            cond = parseExpression();
        }
        match(SEMI);
        Node update = null;
        if (LA(1) != RPAREN) {
            update = parseExpression();
        }
        match(RPAREN);
        ActionBlock body = parseLoopBody();
        // Without an update, the ForStatement is built here, and an omitted condition becomes
        // true: "for (;;)" gives ForStatement(EmptyStatement, true, null, body). With an update,
        // the config builds the loop.
        if (update == null) {
            return new ForStatement(init, cond != null ? cond : new BooleanConstant(true), null, body);
        }
        return config.buildForStatement(init, cond, update, body);
    }

    /** switch (e) { case v: ... default: ... } */
    private Node parseSwitch() throws SourceParseException, ScriptException {
        match(ActionScriptLexer.SWITCH);
        Node subject = parseCondition();
        match(LBRACE);
        CaseBlock cases = new CaseBlock();
        // The same counter as loops is raised, so break inside a switch passes the check, and so
        // does continue.
        loopDepth++;
        try {
            while (LA(1) != RBRACE && LA(1) != EOF) {
                Node value;
                if (LA(1) == ActionScriptLexer.DEFAULT) {
                    consume();
                    // A default clause is stored with an EmptyExpression as its value.
                    value = new EmptyExpression();
                } else {
                    match(ActionScriptLexer.CASE);
                    // Splitting "a:" lets "case a:" read as the value a and the ':' matched below.
                    splitPath();
                    value = parseExpression();
                }
                match(COLON);
                ActionBlock body = new ActionBlock();
                // A clause's statements run up to the next case, default or '}'. Errors are
                // recovered per statement so that one bad line keeps the clause.
                while (LA(1) != ActionScriptLexer.CASE && LA(1) != ActionScriptLexer.DEFAULT
                        && LA(1) != RBRACE && LA(1) != EOF) {
                    try {
                        addStatement(body, parseStatement());
                    } catch (SourceParseException e) {
                        reportError(e);
                        recover();
                    }
                }
                cases.addChild(new CaseClause(value, body));
            }
        } finally {
            loopDepth--;
        }
        match(RBRACE);
        return new SwitchNode(subject, cases);
    }

    /** try {...} catch (e[:T]) {...} ... finally {...} */
    private Node parseTry() throws SourceParseException, ScriptException {
        BaseToken t = LT(1);
        match(ActionScriptLexer.TRY);
        ActionBlock body = parseBlock();
        ActionBlock catches = new ActionBlock();
        // Any number of catch clauses may follow; one with a type gets a TypedCatchNode.
        while (LA(1) == ActionScriptLexer.CATCH) {
            consume();
            match(LPAREN);
            String var = matchIdentifier();
            String type = null;
            if (LA(1) == COLON) {
                consume();
                type = parseTypeName();
            }
            match(RPAREN);
            ActionBlock handler = parseBlock();
            if (type != null) {
                catches.addChild(new TypedCatchNode(var, type, handler));
            } else {
                catches.addChild(new CatchNode(var, handler));
            }
        }
        ActionBlock finallyBlock = new ActionBlock();
        boolean hasFinally = false;
        if (LA(1) == ActionScriptLexer.FINALLY) {
            consume();
            finallyBlock = parseBlock();
            hasFinally = true;
        }
        if (catches.getChildCount() == 0 && !hasFinally) {
            // The error points at the try keyword, and the parsed blocks are dropped.
            throw error("try needs catch or finally", t);
        }
        // An omitted catch or finally part is an empty block, so the node always has all three
        // parts.
        TryNode tag = new TryNode(new TryBlock(body), new TryBlock(catches), new TryBlock(finallyBlock));
        if (catches.getChildCount() == 1 && catches.getChild(0) instanceof CatchNode) {
            // the Try action's catch variable
            tag.setName(((CatchNode) catches.getChild(0)).getName());
        }
        return tag;
    }

    /**
     * class C [extends B] [implements I, J] { members } and interface I [extends J] { ... }: the
     * class becomes its constructor function stored under its name in _global, with the methods on
     * its prototype (static ones on the class itself) and ExtendsNode/ImplementsNode for the
     * inheritance.
     */
    private Node parseClass() throws SourceParseException, ScriptException {
        // The dynamic and intrinsic modifiers are consumed and have no effect on the output.
        while (LA(1) == ActionScriptLexer.DYNAMIC || LA(1) == ActionScriptLexer.INTRINSIC) {
            consume();
        }
        boolean isInterface = LA(1) == ActionScriptLexer.INTERFACE;
        if (isInterface) {
            consume();
        } else {
            match(ActionScriptLexer.CLASS);
        }
        String className = parseTypeName();
        // The short name is recorded before the body is parsed, so calls like "C(x)" inside the
        // class and after it become casts at level 7.
        String shortName = className.substring(className.lastIndexOf('.') + 1);
        typeNames.add(shortName);
        String superName = null;
        List interfaces = new ArrayList();
        if (LA(1) == ActionScriptLexer.EXTENDS) {
            consume();
            superName = parseTypeName();
            // The parents of an interface are treated as interfaces, and superName is cleared so
            // that no ExtendsNode is made.
            if (isInterface) {
                interfaces.add(superName);
                while (LA(1) == COMMA) {
                    consume();
                    interfaces.add(parseTypeName());
                }
                superName = null;
            }
        }
        if (LA(1) == ActionScriptLexer.IMPLEMENTS) {
            consume();
            do {
                interfaces.add(parseTypeName());
                if (LA(1) != COMMA) {
                    break;
                }
                consume();
            } while (true);
        }
        match(LBRACE);
        ActionBlock out = new ActionBlock();
        ActionBlock members = new ActionBlock();
        Node constructor = null;
        while (LA(1) != RBRACE && LA(1) != EOF) {
            try {
                boolean isStatic = false;
                // Modifiers may come in any order. static anywhere in the run marks the member,
                // while public and private only get consumed.
                while (LA(1) == ActionScriptLexer.STATIC || LA(1) == ActionScriptLexer.PUBLIC
                        || LA(1) == ActionScriptLexer.PRIVATE) {
                    isStatic |= LA(1) == ActionScriptLexer.STATIC;
                    consume();
                }
                // Static members are set on the class value and the others on its prototype.
                Node owner = isStatic ? typeRef(className)
                        : new GetMemberNode(typeRef(className), new ConstantString("prototype"));
                if (LA(1) == ActionScriptLexer.FUNCTION) {
                    consume();
                    String member = matchIdentifier();
                    String[] params = parseParameters();
                    parseTypeAnnotation();
                    ActionBlock body;
                    // A method without a body, and every method in an interface, must end like a
                    // statement. In an interface, a '{' after the header therefore fails in
                    // endStatement.
                    if (LA(1) == LBRACE && !isInterface) {
                        body = parseFunctionBody();
                    } else {
                        endStatement();
                        body = new ActionBlock();
                    }
                    FunctionLiteral function = new FunctionLiteral(params, body);
                    // A non-static method named like the class becomes the constructor; a second
                    // one replaces the first.
                    if (member.equals(shortName) && !isStatic) {
                        constructor = function;
                    } else {
                        members.addChild(new SetMemberNode(owner, new ConstantString(member), function));
                    }
                } else if (LA(1) == ActionScriptLexer.VAR) {
                    consume();
                    String member = matchIdentifier();
                    parseTypeAnnotation();
                    // Only a var with an initialiser emits an assignment; "var x:Number;" adds
                    // nothing.
                    if (LA(1) == ASSIGN) {
                        consume();
                        members.addChild(new SetMemberNode(owner, new ConstantString(member), parseAssignment()));
                    }
                    endStatement();
                } else if (LA(1) == SEMI) {
                    consume();
                } else {
                    // Any other token is reported and skipped by recover, so the rest of the class
                    // body is still parsed.
                    throw unexpected();
                }
            } catch (SourceParseException e) {
                reportError(e);
                recover();
            }
        }
        match(RBRACE);
        // packages: _global.a = new Object() and so on, where missing
        String[] parts = className.split("\\.");
        Node parent = globalRef();
        for (int i = 0; i < parts.length - 1; i++) {
            Node member = new GetMemberNode(parent, new ConstantString(parts[i]));
            ActionBlock create = new ActionBlock();
            create.addChild(new SetMemberNode(parent, new ConstantString(parts[i]),
                    new NewObjectNode(new ConstantString("Object"), new ExpressionList())));
            out.addChild(new IfNode(new NotNode(member), create, null));
            parent = member;
        }
        // A class without a constructor gets an empty function, so there is still a value to set
        // up and extend.
        if (constructor == null) {
            constructor = new FunctionLiteral(new String[0], new ActionBlock());
        }
        out.addChild(new SetMemberNode(parent, new ConstantString(parts[parts.length - 1]), constructor));
        // The inheritance statements read the class value through typeRef, so they come after the
        // statement that stores the constructor.
        if (superName != null) {
            out.addChild(new ExtendsNode(typeRef(className), typeRef(superName)));
        }
        if (!interfaces.isEmpty()) {
            Node[] refs = new Node[interfaces.size()];
            for (int i = 0; i < refs.length; i++) {
                refs[i] = typeRef((String) interfaces.get(i));
            }
            out.addChild(new ImplementsNode(typeRef(className), new ExpressionList(refs)));
        }
        // The members follow the constructor, so their owner exists when they run; addStatement
        // flattens them into the output block.
        addStatement(out, members);
        return out;
    }

    private static Node globalRef() {
        return new GetVariableNode(new ConstantString("_global"));
    }

    /** The value of a (dotted) type name: _global.a.b.C */
    private static Node typeRef(String type) {
        // A dotted name starts from _global, and a plain name is read as a variable: "a.b.C" gives
        // _global.a.b.C, while "C" gives the variable C.
        String[] parts = type.split("\\.");
        Node ref = parts.length > 1 ? globalRef() : null;
        for (int i = 0; i < parts.length; i++) {
            ref = ref == null ? new GetVariableNode(new ConstantString(parts[i]))
                    : new GetMemberNode(ref, new ConstantString(parts[i]));
        }
        return ref;
    }

    /** '(' [name[:T] (, name[:T])*] ')' */
    private String[] parseParameters() throws SourceParseException, ScriptException {
        // Parameter types are parsed and then discarded; only the names are kept.
        match(LPAREN);
        List params = new ArrayList();
        if (LA(1) != RPAREN) {
            do {
                params.add(matchIdentifier());
                parseTypeAnnotation();
                if (LA(1) != COMMA) {
                    break;
                }
                consume();
            } while (true);
        }
        match(RPAREN);
        return (String[]) params.toArray(new String[params.size()]);
    }

    private ActionBlock parseFunctionBody() throws SourceParseException, ScriptException {
        // A return type such as "function f():Number {" is consumed before the body.
        parseTypeAnnotation();
        // The loop depth is zeroed so that break inside the function is not allowed by an
        // enclosing loop, and it is restored once the body ends.
        int loops = loopDepth;
        functionDepth++;
        loopDepth = 0;
        try {
            return parseBlock();
        } finally {
            functionDepth--;
            loopDepth = loops;
        }
    }

    // ---- expressions, loosest first ----

    /** A comma list is not an operator here: an expression is an assignment expression. */
    protected Node parseExpression() throws SourceParseException, ScriptException {
        return parseAssignment();
    }

    private Node parseAssignment() throws SourceParseException, ScriptException {
        Node left = parseConditional();
        int op = LA(1);
        // PLUS_ASSIGN to SHL_ASSIGN are the numbers 39 to 47. SHR_ASSIGN (49) and USHR_ASSIGN (50)
        // are tested separately because RBRACKET (48) lies between them.
        if (op == ASSIGN || (op >= ActionScriptLexer.PLUS_ASSIGN && op <= ActionScriptLexer.SHL_ASSIGN)
                || op == ActionScriptLexer.SHR_ASSIGN || op == ActionScriptLexer.USHR_ASSIGN) {
            BaseToken t = LT(1);
            consume();
            // The right side recurses into parseAssignment, so "a = b = c" groups as a = (b = c).
            Node value = parseAssignment();
            if (op != ASSIGN) {
                // A compound assignment is expanded: "a += b" becomes a = a + b, with the left
                // node used twice.
                value = binary(compoundOperator(op), left, value, t);
            }
            Node assignment = config.buildAssignment(left, value, true);
            // The config returns null for a left side that cannot be assigned to, such as a
            // literal.
            if (assignment == null) {
                throw error("invalid assignment target", t);
            }
            return assignment;
        }
        return left;
    }

    private static int compoundOperator(int op) {
        switch (op) {
        case ActionScriptLexer.PLUS_ASSIGN: return PLUS;
        case ActionScriptLexer.MINUS_ASSIGN: return MINUS;
        case ActionScriptLexer.STAR_ASSIGN: return ActionScriptLexer.STAR;
        case ActionScriptLexer.DIV_ASSIGN: return DIV;
        case ActionScriptLexer.MOD_ASSIGN: return ActionScriptLexer.MOD;
        case ActionScriptLexer.BAND_ASSIGN: return ActionScriptLexer.BAND;
        case ActionScriptLexer.BOR_ASSIGN: return ActionScriptLexer.BOR;
        case ActionScriptLexer.BXOR_ASSIGN: return ActionScriptLexer.BXOR;
        case ActionScriptLexer.SHL_ASSIGN: return ActionScriptLexer.SHL;
        case ActionScriptLexer.SHR_ASSIGN: return ActionScriptLexer.SHR;
        // Only USHR_ASSIGN reaches the default, since callers pass compound operators only.
        default: return ActionScriptLexer.USHR;
        }
    }

    private Node parseConditional() throws SourceParseException, ScriptException {
        Node cond = parseBinary(0);
        if (LA(1) == QUESTION) {
            consume();
            // While the first branch is parsed, a PATH token such as "a:" in "c ? a: b" is split
            // by parsePrimary into the name and the ':'.
            colonDepth++;
            Node then;
            try {
                then = parseAssignment();
            } finally {
                colonDepth--;
            }
            match(COLON);
            // The second branch is parsed as a full assignment expression, so "c ? a : b ? d : e"
            // groups as c ? a : (b ? d : e).
            Node otherwise = parseAssignment();
            return new TernaryNode(cond, then, otherwise);
        }
        return cond;
    }

    /** The binary operators by precedence level, loosest first. */
    private static final int[][] LEVELS = {
        {ActionScriptLexer.LOR, ActionScriptLexer.OR},
        {ActionScriptLexer.LAND, ActionScriptLexer.AND},
        {ActionScriptLexer.BOR},
        {ActionScriptLexer.BXOR},
        {ActionScriptLexer.BAND},
        {ActionScriptLexer.EQ, ActionScriptLexer.NE, ActionScriptLexer.SEQ, ActionScriptLexer.SNE,
            ActionScriptLexer.EQ_W, ActionScriptLexer.NE_W},
        {ActionScriptLexer.LT, ActionScriptLexer.GT, ActionScriptLexer.LE, ActionScriptLexer.GE,
            ActionScriptLexer.LT_W, ActionScriptLexer.GT_W, ActionScriptLexer.LE_W, ActionScriptLexer.GE_W,
            ActionScriptLexer.INSTANCEOF},
        {ActionScriptLexer.SHL, ActionScriptLexer.SHR, ActionScriptLexer.USHR},
        {PLUS, MINUS, ActionScriptLexer.ADD},
        {ActionScriptLexer.STAR, DIV, ActionScriptLexer.MOD}};

    private Node parseBinary(int level) throws SourceParseException, ScriptException {
        // Each level parses its operands one level tighter. Past the last level come the unary
        // operators.
        if (level == LEVELS.length) {
            return parseUnary();
        }
        Node left = parseBinary(level + 1);
        for (;;) {
            int op = LA(1);
            int[] ops = LEVELS[level];
            boolean found = false;
            for (int i = 0; i < ops.length; i++) {
                found |= ops[i] == op;
            }
            if (!found) {
                return left;
            }
            BaseToken t = LT(1);
            consume();
            // The loop makes each level left-associative: "a - b - c" builds (a - b) - c.
            left = binary(op, left, parseBinary(level + 1), t);
        }
    }

    /** The tree node of a binary operator. */
    private Node binary(int op, Node a, Node b, BaseToken t) throws SourceParseException {
        // Strict equality, strict inequality and instanceof are checked against the level here,
        // where the operator token is at hand.
        switch (op) {
        case ActionScriptLexer.LOR: return new LogicalOrNode(a, b);
        case ActionScriptLexer.OR: return new OrKeywordNode(a, b);
        case ActionScriptLexer.LAND: return new LogicalAndNode(a, b);
        case ActionScriptLexer.AND: return new AndKeywordNode(a, b);
        case ActionScriptLexer.BOR: return new BitOrNode(a, b);
        case ActionScriptLexer.BXOR: return new BitXorNode(a, b);
        case ActionScriptLexer.BAND: return new BitAndNode(a, b);
        case ActionScriptLexer.EQ: return new EqualsNode(a, b);
        case ActionScriptLexer.NE: return new NotEqualsNode(a, b);
        case ActionScriptLexer.SEQ:
            requireLevel(6, t);
            return new StrictEqualsNode(a, b);
        case ActionScriptLexer.SNE:
            requireLevel(6, t);
            return new StrictNotEqualsNode(a, b);
        case ActionScriptLexer.EQ_W: return new StringEqualsNode(a, b);
        case ActionScriptLexer.NE_W: return new StringNotEqualsNode(a, b);
        case ActionScriptLexer.LT: return new LessNode(a, b);
        case ActionScriptLexer.GT: return new GreaterThanNode(a, b);
        case ActionScriptLexer.LE: return new LessEqualExpression(a, b);
        case ActionScriptLexer.GE: return new GreaterEqualNode(a, b);
        case ActionScriptLexer.LT_W: return new StringLessThanNode(a, b);
        case ActionScriptLexer.GT_W: return new StringGreaterThanNode(a, b);
        case ActionScriptLexer.LE_W: return new StringLessEqualNode(a, b);
        case ActionScriptLexer.GE_W: return new StringGreaterEqualNode(a, b);
        case ActionScriptLexer.INSTANCEOF:
            requireLevel(6, t);
            return new InstanceOfNode(a, b);
        case ActionScriptLexer.SHL: return new ShiftLeftNode(a, b);
        case ActionScriptLexer.SHR: return new ShiftRightNode(a, b);
        case ActionScriptLexer.USHR: return new UnsignedShiftRightNode(a, b);
        case PLUS: return new TypedAddNode(a, b);
        case MINUS: return new SubtractNode(a, b);
        case ActionScriptLexer.ADD: return new StringAddNode(a, b);
        case ActionScriptLexer.STAR: return new MultiplyNode(a, b);
        case DIV: return new DivisionNode(a, b);
        // Only MOD reaches the default, since LEVELS and compoundOperator list no other operator.
        default: return new ModuloNode(a, b);
        }
    }

    private void requireLevel(int min, BaseToken t) throws SourceParseException {
        if (level < min) {
            // The error is thrown, not just reported, so the whole statement is skipped.
            throw error("'" + t.getText() + "' needs player version " + min + " or later", t);
        }
    }

    private Node parseUnary() throws SourceParseException, ScriptException {
        BaseToken t = LT(1);
        switch (LA(1)) {
        case ActionScriptLexer.LNOT:
        case ActionScriptLexer.NOT:
            consume();
            // Both ! and the not keyword give the same NotNode.
            return new NotNode(parseUnary());
        case MINUS: {
            consume();
            Node operand = parseUnary();
            // A minus applied to a literal is folded into it: "-5" gives the literal -5.
            // "-2147483648" stays a double, because number() already made 2147483648 a
            // DoubleConstant.
            if (operand instanceof IntegerLiteral) {
                return new IntegerLiteral(-((IntegerLiteral) operand).getIntValue());
            }
            if (operand instanceof DoubleConstant) {
                return new DoubleConstant(-((DoubleConstant) operand).getValue());
            }
            return new UnaryMinusNode(operand);
        }
        case PLUS:
            // A unary plus is dropped, leaving only its operand.
            consume();
            return parseUnary();
        case ActionScriptLexer.BNOT:
            consume();
            return new BitNotNode(parseUnary());
        case ActionScriptLexer.TYPEOF:
            consume();
            return new TypeofNode(parseUnary());
        case ActionScriptLexer.VOID:
            consume();
            return new VoidNode(parseUnary());
        case ActionScriptLexer.DELETE: {
            consume();
            Node target = parseUnary();
            // "delete x" deletes by the variable's name constant, and "delete o.p" by object and
            // member; any other operand is an error.
            if (target instanceof GetVariableNode) {
                return new DeleteNode(target.getChild(0));
            }
            if (target instanceof GetMemberNode) {
                return new DeleteMemberNode(target.getChild(0), target.getChild(1));
            }
            throw error("invalid delete target", t);
        }
        case INCDEC: {
            consume();
            // Prefix ++ and -- take their operand from parseUnary.
            return increment(parseUnary(), t, false);
        }
        default:
            return parsePostfix();
        }
    }

    /** ++x, x++, --x, x--: an increment that stores its result back. */
    private Node increment(Node target, BaseToken t, boolean postfix) throws SourceParseException {
        // Only variables, members and clip properties can be stored back into.
        if (!(target instanceof GetVariableNode || target instanceof GetMemberNode || target instanceof GetPropertyNode)) {
            throw error("invalid " + t.getText() + " operand", t);
        }
        // Both operators arrive as INCDEC, so the token text decides between increment and
        // decrement.
        UnaryExpression op = t.getText().equals("++") ? (UnaryExpression) new IncrementNode(target)
                : new DecrementNode(target);
        op.setPostfix(postfix);
        return op;
    }

    private Node parsePostfix() throws SourceParseException, ScriptException {
        Node expr = parseCall();
        // One postfix operator may follow the call chain, as in "a.b++".
        if (LA(1) == INCDEC) {
            BaseToken t = LT(1);
            consume();
            return increment(expr, t, true);
        }
        return expr;
    }

    /** A primary followed by member accesses, index accesses and calls. */
    private Node parseCall() throws SourceParseException, ScriptException {
        Node expr;
        if (LA(1) == ActionScriptLexer.NEW) {
            // A new expression can itself be followed by members and calls, as in "new C().m()".
            expr = parseNew();
        } else {
            expr = parsePrimary();
        }
        for (;;) {
            BaseToken t = LT(1);
            switch (LA(1)) {
            case DOT:
                consume();
                expr = new GetMemberNode(expr, new ConstantString(matchMemberName()));
                break;
            case LBRACKET:
                consume();
                Node index = parseExpression();
                match(RBRACKET);
                expr = new GetMemberNode(expr, index);
                break;
            case LPAREN:
                // Each '(' in the chain is a call of everything to its left.
                expr = call(expr, parseArguments(), t);
                break;
            default:
                return expr;
            }
        }
    }

    /** A member name may be a keyword (a.delete, o.class). */
    private String matchMemberName() throws SourceParseException, ScriptException {
        splitPath();
        BaseToken t = LT(1);
        String text = t.getText();
        // Keywords are accepted as member names when their text starts with a letter, as in
        // "o.delete". String and number tokens are excluded, since a string's text may start with
        // a letter too.
        if (LA(1) == IDENT || (text != null && text.length() > 0 && Character.isLetter(text.charAt(0))
                && LA(1) != STRING && LA(1) != NUMBER)) {
            consume();
            return text;
        }
        throw new MismatchedTokenException(tokenNames, t, IDENT, false, getFilename());
    }

    /** new C(args), new a.b.C(args) */
    private Node parseNew() throws SourceParseException, ScriptException {
        BaseToken t = LT(1);
        match(ActionScriptLexer.NEW);
        // "new a.b.C(x)" parses a then .b and .C. The arguments are optional, so "new C" gets an
        // empty list.
        Node target = parsePrimary();
        while (LA(1) == DOT || LA(1) == LBRACKET) {
            if (LA(1) == DOT) {
                consume();
                target = new GetMemberNode(target, new ConstantString(matchMemberName()));
            } else {
                consume();
                Node index = parseExpression();
                match(RBRACKET);
                target = new GetMemberNode(target, index);
            }
        }
        ExpressionList args = LA(1) == LPAREN ? parseArguments() : new ExpressionList();
        // A plain name gives a NewObjectNode, and a member gives a NewMethodNode of its object and
        // member name. Any other target, a clip property included, is an error.
        if (target instanceof GetVariableNode && target.getChild(0) instanceof ConstantString) {
            return new NewObjectNode(target.getChild(0), args);
        }
        if (target instanceof GetMemberNode) {
            return new NewMethodNode(target.getChild(0), target.getChild(1), args);
        }
        throw error("invalid new target", t);
    }

    private ExpressionList parseArguments() throws SourceParseException, ScriptException {
        match(LPAREN);
        List args = new ArrayList();
        if (LA(1) != RPAREN) {
            do {
                args.add(parseAssignment());
                if (LA(1) != COMMA) {
                    break;
                }
                consume();
            } while (true);
        }
        match(RPAREN);
        return new ExpressionList((Node[]) args.toArray(new Node[args.size()]));
    }

    /** A call: a cast to a class of this source (7), or a function, method or built-in call. */
    private Node call(Node target, ExpressionList args, BaseToken t) throws SourceParseException {
        // A cast needs level 7, a plain name, exactly one argument, and a class or import recorded
        // earlier in this source. A name declared further down is not yet in typeNames.
        if (level >= 7 && target instanceof GetVariableNode && args.getChildCount() == 1
                && typeNames.contains(target.getChild(0).getLabel())) {
            return new CastNode(target, args.getChild(0));
        }
        Node callee = target;
        if (target instanceof GetPropertyNode) {
            // a property name used as a function name (a call of a variable of that name)
            callee = new GetVariableNode(new ConstantString(PropertyRegistry.getInstance()
                    .getProperty(((GetPropertyNode) target).getIndex()).getName()));
        }
        try {
            // The with flag tells the config that timeline calls are addressed to the with object.
            // An UnsupportedOperationException keeps its message, while other runtime failures get
            // an "invalid call" prefix.
            return config.translateCall(callee, args, withDepth > 0);
        } catch (UnsupportedOperationException e) {
            throw error(e.getMessage(), t);
        } catch (RuntimeException e) {
            throw error("invalid call: " + e.getMessage(), t);
        }
    }

    private Node parsePrimary() throws SourceParseException, ScriptException {
        BaseToken t = LT(1);
        switch (LA(1)) {
        case NUMBER:
            consume();
            return number(t);
        case STRING:
            consume();
            return new ConstantString(t.getText());
        case ActionScriptLexer.TRUE:
            consume();
            return new BooleanConstant(true);
        case ActionScriptLexer.FALSE:
            consume();
            return new BooleanConstant(false);
        case ActionScriptLexer.NULL:
            consume();
            return new NullNode();
        case ActionScriptLexer.UNDEFINED:
            consume();
            return new UndefinedNode();
        case IDENT: {
            consume();
            String id = t.getText();
            // A registered clip property name reads that property of the current target (the empty
            // target string). When a '(' follows, the name is read as a variable instead, so the
            // call path applies.
            ClipProperty property = PropertyRegistry.getInstance().findProperty(id);
            if (property != null && LA(1) != LPAREN) {
                return new GetPropertyNode(new ConstantString(""), property.getIndex());
            }
            return new GetVariableNode(new ConstantString(id));
        }
        case PATH: {
            // Inside the first branch of a conditional, a plain "a:" path is split and then
            // reparsed as the name a.
            if (colonDepth > 0) {
                splitPath();
                if (LA(1) == IDENT) {
                    return parsePrimary();
                }
            }
            // a slash path: /a/b:c, ../:c
            consume();
            String path = t.getText();
            // A following name is joined to the path, so "/a/b:" followed by c reads as the
            // variable "/a/b:c".
            if (LA(1) == IDENT) {
                path += LT(1).getText();
                consume();
            }
            return new GetVariableNode(new ConstantString(path));
        }
        case LPAREN: {
            consume();
            // Parentheses only group; they leave no node of their own.
            Node expr = parseExpression();
            match(RPAREN);
            return expr;
        }
        case LBRACKET: {
            consume();
            List elements = new ArrayList();
            if (LA(1) != RBRACKET) {
                do {
                    elements.add(parseAssignment());
                    if (LA(1) != COMMA) {
                        break;
                    }
                    consume();
                } while (true);
            }
            match(RBRACKET);
            return new ArrayLiteral(new ExpressionList((Node[]) elements.toArray(new Node[elements.size()])));
        }
        case LBRACE: {
            consume();
            List pairs = new ArrayList();
            // Keys may be names, strings or numbers, and each key is stored as a string constant
            // of its token text.
            if (LA(1) != RBRACE) {
                do {
                    // Splitting lets "{x: 1}" read as the key x and its ':' even when the path
                    // filter joined them.
                    splitPath();
                    BaseToken key = LT(1);
                    if (LA(1) != IDENT && LA(1) != STRING && LA(1) != NUMBER) {
                        throw unexpected();
                    }
                    consume();
                    match(COLON);
                    pairs.add(new PropertyPairNode(new ConstantString(key.getText()), parseAssignment()));
                    if (LA(1) != COMMA) {
                        break;
                    }
                    consume();
                } while (true);
            }
            match(RBRACE);
            return new ObjectLiteral(new ExpressionList((Node[]) pairs.toArray(new Node[pairs.size()])));
        }
        case ActionScriptLexer.FUNCTION: {
            consume();
            String[] params = parseParameters();
            FunctionLiteral function = new FunctionLiteral(params, parseFunctionBody());
            // TokenFilter ends a function literal's line with "};" unless ',', '.', ';' or '('
            // follows; before a closing bracket or another item that ';' is dropped again
            if (LA(1) == SEMI && "};".equals(LT(1).getText())) {
                // The ';' is dropped only before ')', ']', '}', ',' or ':'. Anywhere else it stays
                // and ends the statement.
                int next = LA(2);
                if (next == RPAREN || next == RBRACKET || next == RBRACE || next == COMMA || next == COLON) {
                    consume();
                }
            }
            return function;
        }
        // '/' or '..' here means slash path syntax reached the parser unconverted.
        case DIV:
        case DOTDOT:
            throw error("slash path syntax needs the slash id setting", t);
        default:
            throw unexpected();
        }
    }

    /** A numeric literal: an integer when it is one, otherwise a double. */
    private Node number(BaseToken t) throws SourceParseException {
        String text = t.getText();
        try {
            if (text.startsWith("0x") || text.startsWith("0X")) {
                // Hex is parsed as a long, so values above Integer.MAX_VALUE become doubles:
                // 0xFFFFFFFF gives 4294967295.0. More than 16 hex digits overflow the long and end
                // up in the catch below.
                long value = Long.parseLong(text.substring(2), 16);
                return value <= Integer.MAX_VALUE ? (Node) new IntegerLiteral((int) value) : new DoubleConstant(value);
            }
            double value = Double.parseDouble(text);
            // A literal is an integer only when it is whole, fits in an int and has no '.', 'e' or
            // 'E'. "10" gives IntegerLiteral 10, while "10.0", "1e1" and "3000000000" give
            // doubles.
            if (value == Math.rint(value) && Math.abs(value) <= Integer.MAX_VALUE
                    && text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                return new IntegerLiteral((int) value);
            }
            return new DoubleConstant(value);
        } catch (NumberFormatException e) {
            // The error points at the number token; the enclosing statement is then skipped by
            // recovery.
            throw error("invalid number: " + text, t);
        }
    }
}
