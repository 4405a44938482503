/*
 * Leaf expression node of type 175 that holds a label reference. Equality compares only the label
 * references, so two jumps to equal labels are equal.
 */
package com.talvara;

public class JumpNode extends Expression 
{   
    
    
    
    /**
     * The jump target, and the only state that equals compares.
     */
    protected LabelReference value;
    
    public JumpNode(LabelReference value) 
    {
        super(175);
        this.value = value;
    }
    
    public LabelReference getValue() {
        return this.value;
    }
    
    public boolean equals(Object o)
    {
        boolean result = false;
        
        if(o instanceof JumpNode) {
            
            JumpNode local = (JumpNode)o;
            result = this.value.equals(local.value);
        }
        
        return result;
    }

    protected int maxChildren()
    {
        return 0;
    }
    
    public Object accept(NodeVisitor visitor, Object obj)
    { 
        return visitor.visit(this, obj); 
    }
}
