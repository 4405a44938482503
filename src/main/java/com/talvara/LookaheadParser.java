/*
 * Parser whose lookahead goes through the token stack of the inherited input state: consume skips
 * one token, LA returns the stack's peekInt for offset i, and LT returns its peekValue for the
 * same offset.
 */
package com.talvara;

public class LookaheadParser extends BaseParser {
    
    int index;
    public LookaheadParser(ParserInputState slot, int index) {
        super(slot);
        this.index = index;
    }
    /**
     * This constructor reads tokens from a stack buffer instead of a member slot.
     */
    public LookaheadParser(TokenStream stack, int index) {
        
        this.index = index;
        setTokenBuffer(new TokenBuffer(stack));
    }
    public void consume() {
        inputState.stack.skip();
    }
    public int LA(int i) throws ScriptException {
        return inputState.stack.peekInt(i);
    }
    public BaseToken LT(int i) throws ScriptException { 
        
        return inputState.stack.peekValue(i);
    }
}
