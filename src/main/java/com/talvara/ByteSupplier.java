/*
 * A node visitor that also builds bytes, handed out by toBytes and cleared by reset.
 */
package com.talvara;

public interface ByteSupplier extends NodeVisitor 
{
    
    
    byte[] toBytes();
    
    
    void reset();
}
