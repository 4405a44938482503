package com.talvara;

/**
 * No method here changes the name or state after construction. toString returns the bare name.
 */
public class NamedFlag {
  protected String name;
  protected boolean flagged;

  /**
   * Create a named flag with a supplied name and initial state.
   * 
   * @param name the flag name.
   * @param flagged the initial state of the flag.
   */
  public NamedFlag(String name, boolean flagged) {
    this.name = name;
    this.flagged = flagged;
  }

  /**
   * Test whether the flag is set.
   * 
   * @return true if the flag is set, else false.
   */
  public boolean isFlagged() {
    return flagged;
  }

  /**
   * Get the name of the flag.
   * 
   * @return the name of the flag.
   */
  public String toString() {
    return name;
  }
}
