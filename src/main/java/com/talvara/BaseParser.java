/*
 * Shared base for token parsers: subclasses supply lookahead (LA gives a token type, LT the token
 * itself) and consume, and match, matchSet and consumeUntil are built only on those three. All
 * position state lives in the ParserInputState: its label serves as the file name, and its token
 * buffer is swapped by setTokenBuffer and read by getLine and setLine.
 */
package com.talvara;

import java.util.Hashtable;

public abstract class BaseParser
{

    protected ParserInputState inputState;
    protected String tokenNames[];
    protected Hashtable tokenTypeMap;
    private boolean traceEnabled;
    protected int ruleDepth;

    public abstract void consume()
        throws ScriptException;

    public String getFilename()
    {
        return inputState.label;
    }

    public abstract BaseToken LT(int j) throws ScriptException;

    public abstract int LA(int k) throws ScriptException;

    public void consumeUntil(LongBitSet set) throws ScriptException
    {
        // Skips tokens until the lookahead is in set or has type 1, which always stops the loop;
        // with an empty set it skips up to type 1.
        for(; LA(1) != 1 && !set.get(LA(1)); consume());
    }

    public void setFilename(String sourceName)
    {
        inputState.label = sourceName;
    }

    public int getLine()
    {
        return inputState.stack.mark();
    }

    public BaseParser(ParserInputState inputState) {
        tokenTypeMap = null;
        ruleDepth = 0;

        this.inputState = inputState;
    }

    public BaseParser() {
        this(new ParserInputState());
    }
    public void match(int i) throws MismatchedTokenException, ScriptException {
        // The check runs before consume, so on a mismatch the offending token stays at LT(1) and
        // is carried in the exception.
        if(LA(1) != i)
            throw new MismatchedTokenException(tokenNames, LT(1), i, false, getFilename());
        consume();
    }

    public void matchSet(LongBitSet shouldContain) throws MismatchedTokenException, ScriptException {
        if(!shouldContain.get(LA(1)))
            throw new MismatchedTokenException(tokenNames, LT(1), shouldContain, false, getFilename());
        consume();
    }

    public void setLine(int l) {
        inputState.stack.reset(l);
    }

    public void setTokenBuffer(TokenBuffer src) {
        inputState.stack = src;
    }

}
