/*
 * Forwards log4j events to a MessageSink as text. With a layout, the sink gets the formatted
 * event, plus one line per stack trace entry when the layout ignores throwables. Without a layout,
 * the sink gets the rendered message and any stack trace lines.
 */
package com.talvara;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class LogSinkAppender extends AppenderSkeleton {
  private static String lineSeparator = System.getProperty("line.separator", "\n");
  private MessageSink sink;

  public LogSinkAppender(MessageSink sink, Layout layout) {
    this.sink = sink;
    this.layout = layout;
  }

  protected void append(LoggingEvent event) {
    if (this.layout != null) {
      sink.write(layout.format(event));

      // When the layout leaves throwables out, each stack trace line is written here, ended with
      // Layout.LINE_SEP.
      if (this.layout.ignoresThrowable()) {
        String[] s = event.getThrowableStrRep();

        if (s != null) {
          int len = s.length;

          for (int i = 0; i < len; i++) {
            sink.write(new StringBuffer(String.valueOf(s[i])).append(Layout.LINE_SEP).toString());
          }

          return;
        }
      }
    }
    else {
      // Without a layout, the system line separator ends each stack trace line.
      sink.write(event.getRenderedMessage());

      String[] s = event.getThrowableStrRep();

      if (s != null) {
        int len = s.length;

        for (int i = 0; i < len; i++) {
          sink.write(new StringBuffer(String.valueOf(s[i])).append(lineSeparator).toString());
        }

        return;
      }
    }
  }

  public boolean requiresLayout() {
    return true;
  }

  /**
   * Flushes the sink but does not close it.
   */
  public void close() {
    sink.flush();
  }
}
