/*
 * A PathException subtype that only carries a message.
 */
package com.talvara;

public class InvalidPathException extends PathException {

  public InvalidPathException(String message) {
    super(message);
  }

}
