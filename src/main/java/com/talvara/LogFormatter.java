package com.talvara;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter
{
	// Line separator string
	private static String lineSeparator = System.getProperty("line.separator", "\n");

	// Format for the event time
	private static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss,SSS");
	
	public String format(LogRecord record)
	{
		StringBuffer buffer = new StringBuffer();
		
		// Format the timestamp; the format is shared, so one thread at a time uses it
		synchronized (timeFormat)
		{
			buffer.append(timeFormat.format(new Date(record.getMillis()))).append(' ');
		}
		
		// Format the record level
		buffer.append(record.getLevel().getLocalizedName()).append(' ');
		
		// Format the logger name without its package
		String name = record.getLoggerName();
		// Keeps only the part after the last dot, so a name without a dot stays whole. A null
		// logger name throws here.
		int dot = name.lastIndexOf('.');
		if (dot > 0) name = name.substring(dot + 1);
		// The trailing space plus " - " gives two spaces before the message.
		buffer.append(name).append(' ');
		
		Object[] params = record.getParameters();
		// MessageFormat runs only when parameters exist, so braces in plain messages stay literal.
		if (params != null && params.length > 0)
		{
			String msg = MessageFormat.format(record.getMessage(), record.getParameters());
			buffer.append(" - ").append(msg).append(lineSeparator);
		}
		else
		{
			buffer.append(" - ").append(record.getMessage()).append(lineSeparator);
		}
		
		// Now format a stack trace, if any
		Throwable thrown = record.getThrown();
		if (thrown != null)
		{
			buffer.append("Exception: ").append(thrown.toString()).append(lineSeparator);
			appendStackTrace(buffer, thrown);
			
			// Only the first cause is printed, and deeper causes are left out.
			if (thrown.getCause() != null)
			{
				thrown = thrown.getCause();
				buffer.append("Caused by:").append(thrown.toString()).append(lineSeparator);
				appendStackTrace(buffer, thrown);
			}
		}
		
		return buffer.toString();
	}
	
	private void appendStackTrace(StringBuffer buffer, Throwable thrown)
	{
		StackTraceElement[] elements = thrown.getStackTrace();
		for (int i=0; i<elements.length; ++i)
		{
			buffer.append("\t at " + elements[i].toString()).append(lineSeparator);
		}
	}
}
