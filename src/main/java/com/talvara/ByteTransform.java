/*
 * Maps one byte array to another through a single transform call.
 */
package com.talvara;

public interface ByteTransform 
{
    
    
    byte[] transform(byte[] source);

}
