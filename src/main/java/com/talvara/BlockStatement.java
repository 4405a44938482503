/*
 * Keeps a stack of nodes inside the body block. setSource appends a node to the body and remembers
 * it as the pending node. getOutput removes the last child, returns the node that was pending, and
 * makes the new last child pending. The top node and the body are the node's two children, and
 * each instance gets its own constant pool.
 */
package com.talvara;

public abstract class BlockStatement extends Expression 
    implements CodeBlock {
    
    protected Node pending = null;
    protected int depth = 0;

    protected Node top;
    
    protected ActionBlock stack;
    
    protected ConstantPool styleState = new ConstantPool();

    
    
    public BlockStatement(int type, Node top, ActionBlock stack)
    {
        super(type, new Node[] {top, stack});        
        
        this.stack = stack;
        this.top = top;
    }   
    
    
    public void setSource(Node value)
    {
        
        this.stack.addChild(value);
        this.pending = value;
        this.depth++;
    }
    
    public void reset() {

    }
    
    public Node getBody() 
    {
        return this.stack;
    }
    
    public ConstantPool getConstantPool()
    {
        return this.styleState;
    }
    
    /**
     * depth is first reset from the body's child count, so children added to the body directly are
     * counted too. On an empty body nothing is removed and the current pending node is returned.
     */
    public Node getOutput() 
    {
        this.depth = this.stack.getChildCount();
    
        Node value = this.pending;
        
        if(this.depth > 0) {
            
            
            this.stack.removeChild(this.depth - 1);
            this.depth--;
            
            if(this.depth > 0)
                this.pending = this.stack.getChild(this.depth - 1);
            else                
                this.pending = null;
        }
        
        return value;
    } 
    
    
    protected final int maxChildren()
    {
        return 2;
    }
    
    
    /**
     * One less than depth, so one pushed node gives 0 and an empty stack gives -1.
     */
    public int getCount() 
    {
        return this.depth - 1;
    }

    public Node getTarget() {
        return this.pending;
    }
}
