package com.talvara;

/**
 * Node that carries declared type names and, once set, a resolved
 * index range with its index table.
 */
public abstract class FunctionBlock extends BlockStatement {
    protected String [] types ;
    /**
     * This stays false until setIndexRange is called, and before that min, max and table keep
     * their defaults.
     */
    protected boolean valid = false;
    protected int minIndex = 0;
    protected int maxIndex = 0;
    protected int [] indexTable = null;

    public FunctionBlock(int token, String [] names, ActionBlock child) {
        // A new PlaceholderNode is always passed alongside the given child.
        super(token, new PlaceholderNode(), child);
        this.types  = names;
    }
    /**
     * Returns all the declared types
     */
    public String [] getParameters() { 
        return types;    
    }
    /**
     * Whether an index range has been set.
     */
    public boolean isValid() {
        return valid;
    }
    
    /**
     * Returns the lower bound of the index range.
     */
    public int getMinIndex() {
        return minIndex;
    }
    /**
     * Returns the index table set together with the range.
     */
    public int [] getIndexTable() { 
        // Returns the stored array itself, and it is null until a range is set.
        return indexTable;
    }    
    
    /**
     * Returns the upper bound of the index range.
     */
    public int getMaxIndex() {
        return maxIndex;
    }
    
    /**
     * Marks this node as resolved and stores the index range and table.
     */
    public void setIndexRange(int min, int max, int [] table) {
        // Values are stored as given, and no check relates min, max and the table.
        this.valid = true;
        this.minIndex = min;
        this.maxIndex = max;
        this.indexTable = table;
    }
}
