/*
 * Sits between a token stream and the parser, reading through a lookahead queue while tracking
 * brace depth. evaluate either returns a queued semicolon built from the last token or reads the
 * next one. readNext counts braces and records the level at each function keyword; when a closing
 * brace returns to that level, handleEnd decides whether a semicolon follows. Newlines are either
 * dropped or turned into semicolons, judged by the token before and the first non-newline token
 * after.
 */
package com.talvara;

import java.util.BitSet;

/**
 * Token filter that inserts semicolon tokens after certain brace blocks and between certain token pairs.
 */
public class TokenFilter implements ChainedTokenStream
{
    protected static Logger2 log = LogFactory2.getLog(TokenFilter.class);

    protected TokenStream source;

    protected TokenQueue reader;

    // Set when a semicolon token is to be returned next
    protected boolean pending = false;
    /**
     * Gives copyLastToken and readSkippingTokens a previous token to read before the first real
     * one arrives.
     */
    protected BaseToken lastToken = new Token(ActionScriptLexer.NEWLINE, "Start");

    /**
     * Support for semicolon insertion: brace levels at which a block was opened
     */
    protected int[] depthStack = new int[10];

    /**
     * Index of the top entry in depthStack
     */
    private int depth = 0;

    /**
     * Current brace nesting level
     */
    private int counter = 0;
    /**
     * Tokens that can end a statement: a newline after one of these may become a semicolon.
     */
    private static BitSet startTokens = new BitSet();
    /**
     * Tokens that can begin the next statement; a newline only becomes a semicolon when the first
     * token after it is in this set.
     */
    private static BitSet endTokens = null;

    static
    {
        startTokens.set(ActionScriptLexer.IDENT);
        startTokens.set(ActionScriptLexer.UNDEFINED);
        startTokens.set(112);
        startTokens.set(113);
        startTokens.set(114);
        startTokens.set(ActionScriptLexer.NULL);
        startTokens.set(ActionScriptLexer.NUMBER);
        startTokens.set(ActionScriptLexer.FALSE);
        startTokens.set(ActionScriptLexer.TRUE);
        startTokens.set(ActionScriptLexer.STRING);
        // Cloned at this point, so endTokens receives the literal and identifier entries but not
        // the closing paren, bracket and increment tokens added next.
        endTokens = (BitSet) startTokens.clone();
        startTokens.set(ActionScriptLexer.RPAREN);
        startTokens.set(ActionScriptLexer.RBRACKET);
        startTokens.set(ActionScriptLexer.INCDEC);
        endTokens.set(ActionScriptLexer.EOF);
        endTokens.set(ActionScriptLexer.RBRACE);
        endTokens.set(ActionScriptLexer.VAR);
        endTokens.set(ActionScriptLexer.IF);
        endTokens.set(ActionScriptLexer.WHILE);
        endTokens.set(ActionScriptLexer.FOR);
        endTokens.set(ActionScriptLexer.DO);
        endTokens.set(ActionScriptLexer.RETURN);
        endTokens.set(ActionScriptLexer.BREAK);
        endTokens.set(ActionScriptLexer.CONTINUE);
        endTokens.set(ActionScriptLexer.DELETE);
        endTokens.set(ActionScriptLexer.NEW);
    }

    public TokenFilter(TokenStream reader)
    {
        source = reader;
        this.reader = new TokenQueue(reader);
    }

    public void reset()
    {
        // Clears only the queued lookahead; pending, lastToken and the brace tracking keep their
        // values.
        reader.clear();
    }

    public TokenStream getInner()
    {
        return source;
    }

    public BaseToken evaluate()
    {
        BaseToken result = null;
        if (pending)
        {
            pending = false;
            result = copyLastToken();
        }
        else
        {
            // Semicolons made from newlines also pass through here, so after one of them lastToken
            // is that SEMI token.
            result = readNext();
            lastToken = result;
        }
        return result;
    }

    private BaseToken copyLastToken()
    {
        BaseToken result = new Token();
        result.setIndex(ActionScriptLexer.SEMI);
        // For example, a closing brace with text } yields a SEMI token with text }; and the same
        // start, end and name.
        result.setText(lastToken.getText() + ";");
        result.setEnd(lastToken.getEnd());
        result.setStart(lastToken.getStart());
        result.setName(lastToken.getName());
        return result;
    }

    /**
     * Reads the next token, tracking brace nesting
     */
    private BaseToken readNext()
    {
        BaseToken result = reader.next();
        switch (result.getIndex())
        {
            case ActionScriptLexer.LBRACE :
                counter++;
                break;
            case ActionScriptLexer.RBRACE :
                counter--;
                // Levels opened by a function with no body (an interface's method) end with the
                // brace around them.
                while (depth > 0 && counter < depthStack[depth])
                    depth--;
                // Only a brace that brings nesting back to the innermost recorded function level
                // ends that body. For "function f() { x = 1 }", 0 is recorded, the brace raises
                // counter to 1, and the closing brace returns it to 0.
                if (depth > 0 && counter == depthStack[depth])
                    handleEnd(result);
                break;
            case ActionScriptLexer.NEWLINE :
                // A newline is never returned itself: it becomes a semicolon, or the next token is
                // returned in its place.
                result = readSkippingTokens();
                break;
            case ActionScriptLexer.FUNCTION :
                // The pre-increment leaves slot 0 unused. A full array is doubled first.
                if (depth + 1 == depthStack.length)
                {
                    int[] grown = new int[depthStack.length * 2];
                    System.arraycopy(depthStack, 0, grown, 0, depthStack.length);
                    depthStack = grown;
                }
                depthStack[++depth] = counter;
                break;
        }
        return result;
    }

    private BaseToken readSkippingTokens()
    {
        boolean isWhitespace = false;
        BaseToken last = null;
        // For "a = b", newline, "c = d": b is a start token and c an end token, so a semicolon is
        // made. A following + is not in endTokens, so the newline is skipped.
        if (startTokens.get(lastToken.getIndex()))
        {
            while ((last = reader.peekNext()).getIndex() == ActionScriptLexer.NEWLINE)
            {
            }
            if (endTokens.get(last.getIndex()))
                isWhitespace = true;
        }
        BaseToken result;
        if (isWhitespace)
            result = copyLastToken();
        else
            result = readNext();
        return result;
    }

    private void handleEnd(BaseToken result)
    {
        boolean endOfBraceExpr = false;
        // Peeks without consuming. A following comma, dot, semicolon or opening paren means the
        // function sits inside a larger expression or is already terminated; anything else,
        // including a newline, queues a semicolon.
        switch (reader.peekNext().getIndex())
        {
            case ActionScriptLexer.COMMA :
            case ActionScriptLexer.DOT :
            case ActionScriptLexer.SEMI :
            case ActionScriptLexer.LPAREN :
                break;
            default :
                endOfBraceExpr = true; // Insert a semicolon
                break;
        }
        if (endOfBraceExpr)
        {
            pending = true;
        }
        // The level is popped whether or not a semicolon was queued.
        depth--;
    }
}
