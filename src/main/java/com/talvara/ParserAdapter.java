package com.talvara;

public class ParserAdapter extends BaseParser {
    
    int index;
    public ParserAdapter(MemberSlot slot, int index) {
        super(slot);
        this.index = index;
    }
    /**
     * This constructor reads tokens from a stack buffer instead of a member slot.
     */
    public ParserAdapter(ValueSupplier stack, int index) {
        
        this.index = index;
        setTokenBuffer(new StackBuffer(stack));
    }
    public void consume() {
        inputState.stack.pop();
    }
    /**
     * LA reads entry i through get, while LT goes through remove, so the two are not
     * interchangeable.
     */
    public int LA(int i) throws ScriptException {
        return inputState.stack.get(i);
    }
    public LabeledValue LT(int i) throws ScriptException { 
        
        return inputState.stack.remove(i);
    }
}
