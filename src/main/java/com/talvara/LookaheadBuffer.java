package com.talvara;

/**
 * Consumes are deferred until sync. While a mark is active, consumed characters stay buffered and
 * only position moves, so rewind can return to them.
 */
public abstract class LookaheadBuffer
{
   protected int markCount = 0; // Number of active marks
   protected int position = 0; // Current position in queue
   protected int pendingConsumes = 0; // Consumes not yet applied to the buffer
   protected CharRingBuffer buffer = new CharRingBuffer(1); // Character look-ahead buffer

   /**
    * Notify the buffer that scanning has consumed one or more characters.
    */
   public void consume()
   {
       pendingConsumes++;
   }

   /**
    * Make sure the look-ahead buffer has enough characters in it
    * for the specified offset from the front.
    * 
    * @param count   the offset in the buffer to be examined.
    */
    public abstract void fill(int count) throws CharStreamException;

   /**
    * Return a certain character from the look-ahead buffer.
    *
    * @param offset  the index in the buffer to be examined.
    * @returns the character at the specified offset.
    */
    public char lookahead( int offset) throws CharStreamException
   {
      fill(offset);
      // Offsets are 1-based: lookahead(1) reads the character at position.
      return(buffer.charAt(position + (offset-1)));
   }

   /**
    * Set a mark position at the currently scanned character.
    *
    * @returns the character position in scanned files of the mark.
    */
   public int mark()
   {
       // Flush out any pending consumes.
       sync();
       markCount++;
       return(position);
   }

   /**
    * A mark operation is ended, and the input that is scanned
    * is put before the marked position.
    * 
    * @param mark  the character position to be reset.
    */
   public void rewind( int mark)
   {
      //Flush out any pending consumes.
      sync();
      // Each rewind must match an earlier mark, or markCount falls below zero.
      position = mark;
      markCount--;
   }

   /**
    * Perform pending consume operations that have been delayed by
    * mark operations.
    */
   protected void sync()
   {
      // With three pending consumes, an active mark moves position by 3. With no mark, three
      // characters are dropped from the front.
      while(pendingConsumes > 0)
      {
         if(markCount > 0)
         {
            position++;
         }
         else
         {
            buffer.removeFirst();
         }
         pendingConsumes--;
      }
   }
}
