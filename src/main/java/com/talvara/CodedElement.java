package com.talvara;

import java.io.Serializable;

/**
 * Element that carries an int value. Subclasses define how it is written.
 */
public abstract class CodedElement implements Serializable {

  protected int value;

  public CodedElement(int value) {
    this.value = value;
  }

  public abstract void accept(TimelineTagWriter writer);

  public int getValue() {
    return value;
  }

}
