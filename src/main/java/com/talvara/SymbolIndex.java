/*
 * Registry of symbols with three lookups that share one SymbolEntry per symbol: by definition key,
 * by numeric id and by name. addSymbol creates or returns the Symbol for a key and rejects a
 * conflicting id or name. The key-based queries then report that symbol's id, name or info.
 * replaceKey rewires the key map and renameSymbol the name map, in place. Each entry tracks the
 * Symbol objects that refer to its key, and the first of them is the one handed out.
 */
package com.talvara;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SymbolIndex implements Serializable {
    protected static Logger2 log;
    /**
     * The maps share entry objects, so a change made through one map is seen through the others.
     * The listing methods iterate symbolsByKey.
     */
    protected Map symbolsById = new HashMap();
    protected Map symbolsByName = new HashMap();
    protected Map symbolsByKey = new HashMap();

    static {
        log = LogFactory2.getLog(SymbolIndex.class);

    }

    public boolean hasName(String name) {
        if (symbolsByName.get(name) != null)
            return true;
        return false;
    }

    public boolean hasId(Integer id) {
        if (symbolsById.get(id) != null)
            return true;
        return false;
    }

    public Symbol getById(Integer id) {
        Symbol sym = null;
        SymbolEntry found = (SymbolEntry) symbolsById.get(id);
        if (found != null)
            sym = found.getSymbol();
        return sym;
    }

    public Symbol getByName(String name) {
        Symbol sym = null;
        SymbolEntry found = (SymbolEntry) symbolsByName.get(name);
        if (found != null)
            sym = found.getSymbol();
        return sym;
    }

    /**
     * Looks up by the symbol's current definition and returns -1 when that definition is not
     * registered. getSymbolName and getSymbolInfo return null in that case.
     */
    public int getIndex(Symbol sym) {
        int id = -1;
        SymbolDefinition key = sym.getDefinition();
        SymbolEntry entry = (SymbolEntry) symbolsByKey.get(key);
        if (entry == null)
            return id;
        id = entry.getInfo().getCode();
        return id;
    }

    public String getSymbolName(Symbol sym) {
        String name = null;
        SymbolDefinition key = sym.getDefinition();
        SymbolEntry entry = (SymbolEntry) symbolsByKey.get(key);
        if (entry == null)
            return name;
        name = entry.getInfo().getName();
        return name;
    }

    public SymbolInfo getSymbolInfo(Symbol sym) {
        SymbolDefinition key = sym.getDefinition();
        SymbolEntry entry = (SymbolEntry) symbolsByKey.get(key);
        if (entry == null)
            return null;
        return entry.getInfo();
    }

    /**
     * Orders by id through a TreeMap. Entries with no references left are skipped, and when two
     * entries share an id only one survives.
     */
    public Collection sortedSymbols() {
        Collection rawSymbols = symbolsByKey.values();
        TreeMap sortedSymbols = new TreeMap();

        Iterator isym = rawSymbols.iterator();
        while (isym.hasNext()) {
            SymbolEntry entry = (SymbolEntry) isym.next();
            int id = entry.getInfo().getCode();
            Symbol sym = entry.getSymbol();

            if (sym != null)
                sortedSymbols.put(new Integer(id), sym);
        }

        return sortedSymbols.values();
    }

    /**
     * Applies the same filtering as sortedSymbols, in the unordered iteration of the key map.
     */
    public Collection getSymbols() {
        Collection rawSymbols = symbolsByKey.values();
        ArrayList symbols = new ArrayList(rawSymbols.size());

        Iterator isym = rawSymbols.iterator();
        while (isym.hasNext()) {
            SymbolEntry entry = (SymbolEntry) isym.next();
            Symbol sym = entry.getSymbol();

            if (sym != null)
                symbols.add(sym);
        }

        return symbols;
    }

    public Symbol addSymbol(SymbolDefinition key, String name, int id) {
        // A null key is replaced by a new NullSymbol object before the lookup.
        if (key == null)
            key = new NullSymbol();
        Symbol sym = null;
        SymbolEntry entry = (SymbolEntry) symbolsByKey.get(key);
        if (entry != null) {
            SymbolInfo info = entry.getInfo();
            // Re-adding a known key must repeat the same id and name. Otherwise the call logs and
            // returns null, leaving the entry untouched.
            if (info.getCode() != id || !info.getName().equals(name)) {
                log.error("Attempt to add symbol with name = '" + name + "' and id ='" + id
                        + "', Existing name ='" + info.getName() + "' and id ='" + info.getCode() + "'");
                return sym;
            }
            sym = entry.getSymbol();
            // An entry whose references were all removed gets a new Symbol on the same key, which
            // becomes its first reference.
            if (sym == null) {
                sym = new Symbol(key);
                entry.addReference(sym);
            }
        }
        else {
            sym = new Symbol(key);
            SymbolInfo info = new SymbolInfo(id, name);
            entry = new SymbolEntry(key, info, sym);

            // A new entry goes into all three maps. An id or name already used under another key
            // is overwritten in that map, while the other entry stays reachable by its key.
            symbolsByKey.put(key, entry);
            symbolsById.put(new Integer(id), entry);
            symbolsByName.put(name, entry);
        }
        return sym;
    }

    public boolean replaceKey(SymbolDefinition oldKey, SymbolDefinition newKey) {
        // Removing first means oldKey is gone from the key map on both paths below.
        SymbolEntry entry = (SymbolEntry) symbolsByKey.remove(oldKey);
        if (entry == null) {
            log.error("Symbol reference does not exist during replaceSymbol");
            return false;
        }
        else {
            SymbolEntry newEntry = (SymbolEntry) symbolsByKey.get(newKey);
            if (newEntry != null) {
                Symbol[] symbols = entry.getReferences();
                for (int i = 0; i < symbols.length; ++i) {
                    // The definition is set before addReference, because addReference accepts only
                    // symbols whose definition is that entry's key object.
                    symbols[i].setDefinition(newKey);
                    newEntry.addReference(symbols[i]);
                    entry.removeReference(symbols[i]);
                }
            }
            else {
                // With no entry under newKey, the same entry is re-keyed, and setKey repoints all
                // its references.
                entry.setKey(newKey);
                symbolsByKey.put(newKey, entry);
            }
        }
        return true;
    }

    /**
     * Returns false only when the symbol's key is unknown. A name already held by another entry is
     * logged and left unchanged, but the method still returns true, and renaming to the current
     * name does nothing.
     */
    public boolean renameSymbol(Symbol sym, String name) {
        SymbolDefinition key = sym.getDefinition();
        SymbolEntry entry = (SymbolEntry) symbolsByKey.get(key);
        if (entry == null) {
            log.error("Symbol Info for existing reference not found during updateSymbolReferenceName");
            return false;
        }

        String oldName = entry.getInfo().getName();

        if (!name.equals(oldName)) {
            if (symbolsByName.get(name) != null) {
                log.warn("Attempt to rename symbol when another symbol already has name:" + name + ", Renaming aborted.");
            }
            else {
                entry.getInfo().setName(name);
                symbolsByName.remove(oldName);
                symbolsByName.put(name, entry);
            }
        }

        return true;
    }

    /**
     * Holds one key's info and the Symbol objects that refer to that key. Only references[0] up to
     * referenceCount are live.
     */
    private static class SymbolEntry implements Serializable {
        protected SymbolDefinition key;
        protected SymbolInfo info;
        protected Symbol[] references = new Symbol[1];
        protected int referenceCount = 0;

        SymbolEntry(SymbolDefinition key, SymbolInfo info, Symbol sym) {
            this.key = key;
            this.info = info;
            if (sym != null) {
                references[0] = sym;
                referenceCount = 1;
            }
        }

        /**
         * Accepts only symbols whose definition is this exact key object, compared by identity,
         * and not already listed. A full array grows by one slot.
         */
        protected boolean addReference(Symbol sym) {
            if (sym.getDefinition() != key)
                return false;

            for (int i = 0; i < referenceCount; ++i) {
                if (references[i] == sym)
                    return false;
            }

            if (referenceCount == references.length) {
                Symbol[] newSymbols = new Symbol[referenceCount + 1];
                for (int i = 0; i < referenceCount; ++i) {
                    newSymbols[i] = references[i];
                }
                references = newSymbols;
            }
            references[referenceCount++] = sym;

            return true;
        }

        /**
         * Compacts in place and keeps the order. It returns true only if the symbol was found:
         * removing a from [a, b, a] leaves [b] with a count of 1.
         */
        protected boolean removeReference(Symbol sym) {
            if (sym.getDefinition() != key || referenceCount == 0)
                return false;

            int j = 0;
            for (int i = 0; i < referenceCount; ++i) {
                if (references[i] != sym) {
                    if (j != i)
                        references[j] = references[i];
                    ++j;
                }
            }

            if (j < referenceCount) {
                referenceCount = j;
                return true;
            }

            return false;
        }

        /**
         * Returns a copy sized to the live count, so replaceKey can add and remove references
         * while iterating over it.
         */
        protected Symbol[] getReferences() {
            Symbol[] symbols = new Symbol[referenceCount];
            for (int i = 0; i < referenceCount; ++i) {
                symbols[i] = references[i];
            }
            return symbols;
        }

        /**
         * The first live reference is the canonical symbol. This returns null once no references
         * remain.
         */
        protected Symbol getSymbol() {
            if (referenceCount > 0)
                return references[0];
            return null;
        }

        protected SymbolInfo getInfo() {
            return info;
        }

        /**
         * Repoints every live reference, so the identity checks in addReference and
         * removeReference match the new key.
         */
        protected void setKey(SymbolDefinition key) {
            this.key = key;
            for (int i = 0; i < referenceCount; ++i) {
                references[i].setDefinition(key);
            }
        }

    }
}
