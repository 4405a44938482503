package com.talvara;

/**
 * Parse error with an optional file name, line and column
 */
public class NamedError extends SourceParseException
{
    /**
     * Error with a message only
     */
    public NamedError(String text)
    {
        super(text);
    }

    /**
     * Constructor specifying the filename, line and column
     */
    public NamedError(String message, String filename, int line, int column)
    {
        // Location details pass straight to SourceParseException. The message-only form carries
        // none.
        super(message, filename, line, column);
    }
}
