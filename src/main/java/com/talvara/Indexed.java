/*
 * Exposes an integer index through getIndex, plus a reset operation.
 */
package com.talvara;

public interface Indexed {
  
    
    int getIndex();

    
    void reset();
}
