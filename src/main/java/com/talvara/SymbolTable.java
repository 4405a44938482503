/*
 * Maps integer symbol numbers to symbols with a two-step commit: replace files a new entry as
 * uncommitted, and until commit runs, get, remove and another replace on that number throw
 * UncommittedSymbolException, while find ignores the state. pushTimeline saves the current map on
 * a stack and starts an empty one, and popTimeline brings the saved map back. Both clear the
 * pending list, so entries made before either call can no longer be committed.
 */
package com.talvara;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

 class SymbolTable
{
   private static Logger2 log = LogFactory2.getLog(SymbolTable.class);

   private Map symbols = new HashMap();
   private Stack timelines = new Stack();
   private List uncommitted = new ArrayList();

	/** Bind the symbol with given name */
    public Symbol replace( Symbol symbol, int name)
		throws UncommittedSymbolException
	{
		Integer key = new Integer(name);
		// The new entry joins the uncommitted list before the check below, so it stays on that
		// list even when the replacement is refused.
		Entry entry = newEntry(symbol);
		Entry prev = (Entry)symbols.get(key);

		if (prev != null && !prev.committed) {
			throw new UncommittedSymbolException("Attempt to replace uncommitted symbol");
      }

		symbols.put(key, entry);

		return (prev != null) ? prev.symbol : null;
	}

    public Symbol remove( int symbolNo)
		throws UncommittedSymbolException
   {
      Integer key = new Integer(symbolNo);
      Entry entry = (Entry) symbols.get(key);

      if (entry != null)
      {
         if (!entry.committed)
         {
            throw new UncommittedSymbolException("Attempt to remove uncommitted symbol");
         }
         symbols.remove(key);
         return entry.symbol;
      }
      return null;
   }
	/** Get symbol with given name. Throw an exception if symbol is not committed */
    public Symbol get( int name)
		throws UncommittedSymbolException
	{
		Integer key = new Integer(name);
		Entry entry = (Entry)symbols.get(key);

		if (entry != null) {
			if (!entry.committed)
				throw new UncommittedSymbolException("Attempt to retrieve uncommitted symbol");
         
         return entry.symbol;
		}
		return null;
	}

    public Symbol find( int name)
   {
      Integer key = new Integer(name);
      Entry ent = (Entry) symbols.get(key);

      if(ent != null)
      {
         return ent.symbol;
      }
      return null;
   }

   /** Save the current symbol table and start an empty one for a new timeline. */
    public void pushTimeline()
   {
      timelines.push(symbols);
      symbols = new HashMap();
      if(uncommitted.size()>0)
      {
         log.debug("Uncommited symbols on start of new timeline");
			uncommitted.clear();
      }
   }
   
   public boolean popTimeline()
   {
      if (timelines.size() > 0)
      {
         // Only maps saved by pushTimeline are on the stack, so the cast holds; false means no
         // timeline was saved and the current map is kept.
         symbols = (HashMap) timelines.pop();
         if(uncommitted.size()>0)
         {
            log.debug("Uncommited symbols on end of timeline");
			   uncommitted.clear();
         }
         return true;
      }
      else
      {
        return false;
      }
   }

	/** Commit all registered symbols. */
    public void commit()
	{
		Iterator itr = uncommitted.iterator();

		while (itr.hasNext())
		{
			Entry ent = (Entry) itr.next();

			ent.commit();
		}
		uncommitted.clear();
	}

    private Entry newEntry( Symbol symbol)
	{
		Entry entry = new Entry(symbol);

		uncommitted.add(entry);
		
		return entry;
	}

   /**
    * Symbol table entry
    */
    private static class Entry
	{
      Symbol symbol;
      boolean committed = false;

      Entry(Symbol symbol)
	   {
	      this.symbol = symbol;
	   }

      public void commit()
	   {
		   committed = true;
	   }
	}
}
