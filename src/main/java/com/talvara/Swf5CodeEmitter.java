package com.talvara;

public class Swf5CodeEmitter extends CodeEmitter {
  public Swf5CodeEmitter() {
    // Passes 5 to CodeEmitter, where Swf6CodeEmitter uses 6.
    super(5);
  }
}
