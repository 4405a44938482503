package com.talvara;

/**
 * Wraps a cause together with a detail string
 *
 */
public class ContextException extends Exception
{
    private String detail;

    /**
     * The detail text is kept apart from the message taken from nested.
     */
    public ContextException(Throwable nested, String details)
    {
        super(nested);
        detail = details;
    }

    public String getDetail()
    {
        return detail;
    }
}
