/*
 * Builds an image error message from a fixed prefix and the given text. When an exception is
 * supplied, the message adds that exception's class and message.
 */
package com.talvara;

public class InvalidImageException extends Exception {

  private Exception cause = null;

  public InvalidImageException(String message) {
    super("Invalid Image Exception processing " + message);
  }

  public InvalidImageException(Exception e, String message) {
    super("Invalid Image Exception processing " + message + ", Exception Type : "
        + e.getClass().toString() + " : " + "Message: " + e.getMessage());
    cause = e;
  }

}
