/*
 * Adapts Apache Commons Logging to LoggerProvider. init must run before getLogger, because
 * getLogger wraps instances from the fetched LogFactory in CommonsLogger.
 */
package com.talvara;

import org.apache.commons.logging.LogFactory;

public class CommonsLogProvider
  implements LoggerProvider
{
  private LogFactory logFactory;

  CommonsLogProvider()
  {
  }

  public void init()
  {
    this.logFactory = LogFactory.getFactory();
  }

  public Logger2 getLogger(String name) {
    return new CommonsLogger(this.logFactory.getInstance(name));
  }

  public Logger2 getLogger(Class clazz) {
    return new CommonsLogger(this.logFactory.getInstance(clazz));
  }

  /**
   * Sinks are ignored.
   */
  public void addSink(MessageSink sink)
  {
  }
}
