/*
 * PrintWriter that starts each line with four spaces per indent level. Every print and println
 * overload first writes the indent if a new line has begun, and every println marks the next
 * output as the start of a line. The indent is written lazily, so indent and outdent affect the
 * next line, not text already on the current one. Only println starts a new line: text after a
 * newline character inside a printed string gets no indent.
 */
package com.talvara;

import java.io.PrintWriter;
import java.io.Writer;

public class IndentingPrintWriter extends PrintWriter
{
    private int indentLevel = 0;
    /**
     * True until something is printed on the current line; it starts true so the very first output
     * is indented.
     */
    private boolean atLineStart = true;
    
    public IndentingPrintWriter(java.io.Writer writer)
    {
        super(writer);
    }
    
    public void indent()
    {
        ++this.indentLevel;
    }
    
    public void outdent()
    {
        // Never goes below zero, so extra outdent calls are ignored.
        if(this.indentLevel > 0)
            --this.indentLevel;
    }
    
    /**
     * Writes indentLevel copies of four spaces (level 2 gives eight), then clears atLineStart so
     * later prints on the same line add none.
     */
    private void writeIndentIfNeeded()
    {
        if(this.atLineStart) {
            
            for(int i = 0; i < this.indentLevel; i++) {
                
                
                // super.print skips the overridden print(String), which would otherwise run this
                // check again before atLineStart is cleared.
                super.print("    ");
            }
            
            this.atLineStart = false;
        }
    }
    
    public void print(boolean b)
    {
        this.writeIndentIfNeeded();
        super.print(b);
    }
    
    public void print(char c)
    {
        this.writeIndentIfNeeded();
        super.print(c);
    }
    
    public void print(int i)
    {
        this.writeIndentIfNeeded();
        super.print(i);
    }
    
    public void print(long l)
    {
        this.writeIndentIfNeeded();
        super.print(l);
    }
    
    public void print(float f)
    {
        this.writeIndentIfNeeded();
        super.print(f);
    }
    
    public void print(double d)
    {
        this.writeIndentIfNeeded();
        super.print(d);
    }
    
    public void print(char[] s)
    {
        this.writeIndentIfNeeded();
        super.print(s);
    }
    
    public void print(String s)
    {
        this.writeIndentIfNeeded();
        super.print(s);
    }
    
    public void print(Object obj)
    {
        this.writeIndentIfNeeded();
        super.print(obj);
    }
    
    /**
     * The bare println writes no indent, so blank lines carry no trailing spaces.
     */
    public void println()
    {
        super.println();
        this.atLineStart = true;
    }
    
    public void println(boolean b)
    {
        this.writeIndentIfNeeded();
        super.println(b);
        this.atLineStart = true;
    }
    
    public void println(char c)
    {
        this.writeIndentIfNeeded();
        super.println(c);
        this.atLineStart = true;
    }
    
    public void println(int i)
    {
        this.writeIndentIfNeeded();
        super.println(i);
        this.atLineStart = true;
    }
    
    public void println(long l)
    {
        this.writeIndentIfNeeded();
        super.println(l);
        this.atLineStart = true;
    }
    
    public void println(float f)
    {
        this.writeIndentIfNeeded();
        super.println(f);
        this.atLineStart = true;
    }
    
    public void println(double d)
    {
        this.writeIndentIfNeeded();
        super.println(d);
        this.atLineStart = true;
    }
    
    public void println(char[] s)
    {
        this.writeIndentIfNeeded();
        super.println(s);
        this.atLineStart = true;
    }
    
    public void println(String s)
    {
        this.writeIndentIfNeeded();
        super.println(s);
        this.atLineStart = true;
    }
    
    public void println(Object obj)
    {
        this.writeIndentIfNeeded();
        super.println(obj);
        this.atLineStart = true;
    }
}
