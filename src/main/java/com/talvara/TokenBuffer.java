/*
 * Gives lookahead over a TokenStream. Tokens are pulled on demand into a ring buffer, and skips
 * are held back until the next peek, mark or reset. While any mark is open, skipped tokens stay in
 * the buffer so reset can rewind to them.
 */
package com.talvara;

public class TokenBuffer
{
    protected TokenStream source;
    int markCount = 0;
    int position = 0;
    int pendingSkips = 0;
    ObjectRingBuffer buffer;

    public TokenBuffer(TokenStream sup)
    {
        source = sup;
        buffer = new ObjectRingBuffer(1);
    }

    public final void skip()
    {
        pendingSkips++;
    }

    private final void fill(int bufSize) throws ScriptException
    {
        flush();
        while (buffer.count < bufSize + position)
        {
            buffer.append(source.evaluate());
        }
    }

    public final int peekInt(int n) throws ScriptException
    {
        fill(n);

        // n counts from 1, so peekInt(1) gives the next token's index.
        return buffer.get(position + n - 1).index;
    }

    public final BaseToken peekValue(int n) throws ScriptException
    {
        fill(n);

        return buffer.get(position + n - 1);
    }

    public final int mark()
    {
        flush();
        markCount++;
        return position;
    }

    public final void reset(int pos)
    {
        flush();
        position = pos;
        markCount--;
    }

    private final void flush()
    {
        while (pendingSkips > 0)
        {
            // With a mark open, the token is kept and only passed over; with no mark, it is
            // dropped from the buffer.
            if (markCount > 0)
                position++;
            else
                buffer.removeFirst();

            pendingSkips--;
        }
    }
}
