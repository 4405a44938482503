/*
 * Serializable base for stream items that carry one int value and are dispatched to a
 * TimelineTagWriter.
 */
package com.talvara;

import java.io.Serializable;

public abstract class SoundStreamElement implements Serializable {

  protected int value;

  public SoundStreamElement(int value) {
    this.value = value;
  }

  public abstract void accept(TimelineTagWriter writer);

  public int getValue() {
    return value;
  }

}
