package com.talvara;

/**
 * This interface defines the callback used by ActionCompiler
 * to define builtin methods implemented in terms of lower-level 
 * operations
 */
public interface BuiltinFunction
{
    /**
     * Parses a function invocation
     * @param xparams the parameters passed to the function
     * @exception UnsupportedOperationException if the the 
     *            provided parameters are not valid for this
     *            function
     * @return an instruction with equivalent semantics 
     *                to the function
     */
    public Node invoke(Node[] xparams)
        throws UnsupportedOperationException;

    /**
     * translateCall calls this before invoke, so invoke may rely on the accepted count.
     */
    public boolean acceptsArgCount(int cnt);
    /**
     * Completes the error message after "must be called with exactly".
     */
    public String getArgDescription();
}
