/*
 * Exception for a character that matched no rule; its message quotes printable ASCII and shows any
 * other character as hex digits.
 */
package com.talvara;

public class NoViableCharException extends SourceParseException
{
    public char offendingChar;

    public String getMessage()
    {
        String s = "unexpected char: ";
        if(offendingChar >= ' ' && offendingChar <= '~')
        {
            s = s + '\'';
            s = s + offendingChar;
            s = s + '\'';
        } else
        {
            // Non-printable characters are shown as two hex digits
            s = s + "0x";
            // High nibble first, then low, each mapped to 0-9 or A-F; a newline, value 10, gives
            // high 0 and low 10, so the message ends "0x0A".
            int val = offendingChar >> 4;
            if(val < 10)
                s = s + (char)(48 | val);
            else
                s = s + (char)(65 + (val - 10));
            val = offendingChar & 0xf;
            if(val < 10)
                s = s + (char)(48 | val);
            else
                s = s + (char)(65 + (val - 10));
        }
        return s;
    }

    public NoViableCharException(char c, String fileName, int line, int startChar)
    {
        super("NoViableAlt", fileName, line, startChar);
        offendingChar = c;
    }
}
