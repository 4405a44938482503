/*
 * Abstract text formatter with one process-wide instance, a DefaultTextFormatter created at class
 * load and returned by getInstance.
 */
package com.talvara;

public abstract class TextFormatter {
    
    
    private static TextFormatter instance = new DefaultTextFormatter();
    
    public static TextFormatter getInstance()
    {
        return TextFormatter.instance;
    }
    
    
    public abstract String format(String source, int start, int len);
    
}
