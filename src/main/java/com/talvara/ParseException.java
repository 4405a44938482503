package com.talvara;

/**
 * Exception thrown when parsing goes wrong.
 */
public class ParseException extends Exception {

  /**
   * Has no message, so getMessage returns null.
   */
  public ParseException() {
  }

  public ParseException(String message) {
    super(message);
  }
}
