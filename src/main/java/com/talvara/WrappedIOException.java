/*
 * ScriptException that reuses an IOException's message and keeps it in cause.
 */
package com.talvara;

import java.io.IOException;

public class WrappedIOException extends ScriptException
{
  public IOException cause;

  public WrappedIOException(IOException t)
  {
    super(t.getMessage());
    this.cause = t;
  }
}
