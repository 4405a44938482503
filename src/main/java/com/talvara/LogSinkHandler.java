/*
 * Bridges java.util.logging to a MessageSink: each published record is formatted and written to
 * the sink, and closing the handler flushes the sink.
 */
package com.talvara;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class LogSinkHandler extends Handler
{

	private MessageSink sink;
	private Formatter formatter;

	public LogSinkHandler(MessageSink sink, Formatter formatter)
	{
		this.sink = sink;
		// A null formatter falls back to SimpleFormatter.
		if (formatter != null)
		{
			this.formatter = formatter;
		}
		else
		{
			this.formatter = new SimpleFormatter();
		}
	}

	public void publish(LogRecord record)
	{
		sink.write(formatter.format(record));

	}

	public void flush()
	{
		// nothing to do here
	}

	public void close() throws SecurityException
	{
		sink.flush();
	}

}
