package com.talvara;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Defines a binding between symbol literals and dynamically generated
 * encodings
 */
public class ConstantPool {

  protected static Logger2 log = LogFactory2.getLog(ConstantPool.class.getName());

  protected int nextId = 0;
  protected Map idToEntry = new HashMap();
  protected Map nameToEntry = new HashMap();
  protected Map pending = new HashMap();

  /**
   * Adds a new symbol to the table; a name gets an entry once it is seen a
   * second time.
   *
   * @param record Record to bind to a symbol
   */
  public void register(ConstantString record) {
    String label = record.getName();
    TypedToken symbol = (TypedToken) nameToEntry.get(label);
    if (symbol != null) {
      record.setDelegate(symbol);
    } else {
      // The first sighting of a name is parked in pending. The second sighting creates the entry,
      // binds both records to it and clears pending. Later sightings bind to it directly.
      ConstantString other = (ConstantString) pending.put(label, record);
      if (other != null) {
        symbol = new SymbolEntry(label, nextId++);
        nameToEntry.put(label, symbol);
        idToEntry.put(new Integer(symbol.getType()), symbol);
        other.setDelegate(symbol);
        record.setDelegate(symbol);
        pending.remove(label);
      } else {
        // A first sighting that already holds a TypedToken is given a PathLiteral for its name
        // instead.
        if (record.getDelegate() instanceof TypedToken) {
          record.setDelegate(new PathLiteral(label));
        }
      }
    }
  }

  /**
   * Adds an entry with a known id
   *
   * @param name Symbol name
   * @param id   Symbol id
   */
  public void addEntry(String name, int id) {
    SymbolEntry newEntry = new SymbolEntry(name, id);
    nameToEntry.put(name, newEntry);
    idToEntry.put(new Integer(id), newEntry);
    // Keeps nextId above every explicit id so generated ids do not collide. For example, adding id
    // 7 makes the next generated id 8.
    if (id >= nextId) {
      nextId = id + 1;
    }
  }

  /**
   * Lookup an entry by it's identifying constant
   *
   * @param value Id of the entry
   * @return The entry, or null
   */
  public TypedToken getById(int value) {
    Integer id = new Integer(value);
    return (TypedToken) idToEntry.get(id);
  }

  /**
   * Gets the symbol names, indexed by id
   *
   * @return The names value
   */
  public String[] getNames() {
    // nextId is one above the highest id, so every id has its slot; with ids 0 and 5, slots 1 to 4
    // stay null.
    String[] result = new String[nextId];
    for (
        Iterator iter = idToEntry.values().iterator();
        iter.hasNext(); ) {
      TypedToken entry = (TypedToken) iter.next();
      if (entry.getType() >= result.length) {
        log.warn("Lost a lookup reference...");
        continue;
      }
      result[entry.getType()] = entry.getName();
    }
    return result;
  }

}
