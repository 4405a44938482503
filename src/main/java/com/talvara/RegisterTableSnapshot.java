/*
 * Holds one scope's register state between RegisterTable.push and pop. The constructor stores the
 * given references, so it keeps the very maps and arrays the table was using, not copies.
 */
package com.talvara;

import java.util.Map;

public class RegisterTableSnapshot {
  protected Map registers;
  protected Map registerIndex;
  protected Node[] values;
  protected boolean[] fixed;
  protected int size;

  public RegisterTableSnapshot (Map registers,
                                Map registerIndex,
                                Node[] values,
                                boolean[] fixed,
                                int size) {
    this.registers = registers;
    this.registerIndex = registerIndex;
    this.values = values;
    this.fixed = fixed;
    this.size = size;
  }
}
