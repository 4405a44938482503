package com.talvara;

public class DefaultVisitor2 extends CodeEmitter {
  public DefaultVisitor2() {
    // Passes 5 to CodeEmitter, where TraversingVisitor uses 6.
    super(5);
  }
}
