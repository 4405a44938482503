package com.talvara;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base implementation of a list of known symbols and record of their latent
 * definitions.
 */
public class MovieSymbolTable
    implements Serializable {

    /** nextId. */
    private int nextId = 1;

    /** nameCounts. */
    protected Map nameCounts;

    /** symbols. */
    protected SymbolIndex symbols;

    /** dirty. */
    protected boolean dirty;

    /**
     * Logger.
     */
    protected static Logger2 LOG = LogFactory2.getLog(MovieSymbolTable.class
        .getName());

    /**
     * Constructor.
     */
    public MovieSymbolTable()
    {
        nameCounts = new HashMap();
        symbols = new SymbolIndex();
        dirty = false;
    }

    /**
     * Set dirty flag.
     */
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    /**
     * Check the dirty flag.
     */
    public boolean isDirty()
    {
        return (dirty);
    }

    /**
     * Record the definition of a symbol. A new unique name will be generated
     * for the symbol/definition and a new unique id will be allocated. If this
     * symbol is already associated with a valid definition then it is ignored.
     * If it is associated with a null definition then it is supplied with the
     * new definition.
     *
     * @param definition
     *            the symbol definition to be recorded.
     * @return a symbol record
     */
    public Symbol defineSymbol(SymbolDefinition definition)
    {
        String name = this.symbols.getSymbolName(new Symbol(definition));
        if (name == null)
            name = generateName(definition);
        return (defineNamedSymbol(definition, name));
    }

    /**
     * Record the definition of a symbol. Symbol numbers are usually
     * preallocated and this method is used to create a Symbol and register its
     * number. A new unique name will be generated for the symbol
     * definition/definition and the supplied id will be allocated. If a symbol
     * with this id already has a definition then no change is made.
     *
     * @param definition
     *            the symbol definition to be recorded.
     * @param id
     *            the symbol id to be associated with this symbol.
     * @return the symbol record.
     */
    public Symbol defineSymbolWithId(SymbolDefinition definition, int id)
    {
        Integer sym = new Integer(id);
        Symbol t = this.symbols.getById(sym);
        if (t == null)
        {
            if (id >= this.nextId)
                this.nextId = id + 1;
            if (definition == null)
                definition = new NullSymbol();
            String name = generateName(definition);

            t = this.symbols.addSymbol(definition, name, id);
        }
        else if (t.getDefinition() instanceof NullSymbol)
        {
            //     placeholder definition - replace it
            if (definition != null)
            {
                this.symbols.replaceKey(t.getDefinition(), definition);

            }
        }
        else
            LOG.warn(
                "Attempt to add a symbol whose definition already exists:"
                + this.symbols.getSymbolName(t));

        return (t);

    }

    /**
     * Record the definition of a symbol under the supplied name. If no symbol
     * has this name, a new one is created with the next free id. If the named
     * symbol has a placeholder definition then it is supplied with the new
     * definition; otherwise no change is made.
     *
     * @param definition
     *            the symbol definition to be recorded.
     * @param name
     *            the name to be associated with this symbol.
     * @return the symbol record.
     */
    public Symbol defineNamedSymbol(SymbolDefinition definition, String name)
    {
        Symbol t = this.symbols.getByName(name);
        if (t == null)
        {
            if (definition == null)
                definition = new NullSymbol();
            int id = this.nextId++;

            t = this.symbols.addSymbol(definition, name, id);
        }
        else if (t.getDefinition() instanceof NullSymbol)
        {
            //     placeholder definition - replace it
            if (definition != null)
                this.symbols.replaceKey(t.getDefinition(), definition);
        }
        else
            LOG.warn(
                "Attempt to add a symbol whose definition already exists:"
                + name);
        return (t);
    }

    /**
     * Lookup a symbol record by id. If not found, a record with a placeholder
     * definition is created.
     */
    public Symbol getSymbolById(int id)
    {
        Integer sym = new Integer(id);
        Symbol t = this.symbols.getById(sym);
        if (t == null)
        {
            if (id >= this.nextId)
                this.nextId = id + 1;
            String name = generateName(null);

            t = this.symbols.addSymbol(new NullSymbol(), name, id);
        }
        return (t);
    }

    /**
     * Check if symbol id is already known.
     *
     * @param id
     *            the symbol Id to be checked.
     */
    public boolean containsId(int id)
    {
        Integer sym = new Integer(id);
        return (this.symbols.hasId(sym));
    }

    /**
     * Lookup a symbol record by name. If not found, a record with a
     * placeholder definition and the next free id is created.
     */
    public Symbol getSymbolByName(String name)
    {
        Symbol t = this.symbols.getByName(name);
        if (t == null)
        {
            int id = this.nextId++;
            t = this.symbols.addSymbol(new NullSymbol(), name, id);
        }
        return (t);
    }

    /**
     * Return an enumeration of the table entries.
     * @return symbol collection
     */
    public Collection getSymbols()
    {
        return (this.symbols.getSymbols());
    }

    /**
     * Return symbol names
     * @return a collection of symbol names
     */
    public Collection getSymbolNames()
    {
        return (this.symbols.sortedSymbols());
    }

    /**
     * Generate unique name from definition.
     *
     * @param definition
     *            the symbol definition to be named.
     */
    private String generateName(SymbolDefinition definition)
    {
        String baseName;
        AtomicInteger ref;
        if (definition == null)
            baseName = "Unknown";
        else
            baseName = definition.getKind().toString();

        ref = (AtomicInteger)nameCounts.get( baseName );
        if (ref == null)
        {
            ref = new AtomicInteger(1);
            nameCounts.put(baseName, ref);
        }

        return (baseName + Integer.toString(ref.getAndIncrement()));
    }

    /**
     * Set the symbol table name associated with a symbol record.
     *
     * @param symbol
     *            the symbol record.
     * @param name
     *            the new symbol name.
     */
    public void setSymbolName(Symbol symbol, String name)
    {
        this.symbols.renameSymbol(symbol, name);
    }

    /**
     * Set the string value associated with a symbol record.
     *
     * @param symbol
     *            the symbol record.
     * @param value
     *            the new symbol string value.
     */
    public boolean setStringValue(Symbol symbol, String value)
    {
        boolean ret = true;
        SymbolInfo entry = this.symbols.getSymbolInfo(symbol);

        if (entry != null)
            entry.setLabel(value);
        else
            ret = false;

        return (ret);
    }

    /**
     * Set the value associated with a symbol record.
     *
     * @param symbol
     *            the symbol record.
     * @param value
     *            the new symbol value.
     *
     */
    public boolean setValue(Symbol symbol, Object value)
    {
        boolean ret = true;
        SymbolInfo entry = this.symbols.getSymbolInfo(symbol);

        if (entry != null)
            entry.setData(value);
        else
            ret = false;

        return (ret);
    }

    /**
     * Set the symbol table name associated with a symbol record.
     *
     * @param symbol
     *            the symbol record.
     * @param name
     *            the new symbol name.
     */
    public void renameSymbol(Symbol symbol, String name)
    {
        String newName;
        Symbol t = this.symbols.getByName(name);
        if (t != null)
        {
            if (t.getDefinition() == symbol.getDefinition())
                return;

            do
            {
                newName = generateName(symbol.getDefinition());
            }
            while (this.symbols.hasName(newName));
            this.symbols.renameSymbol(t, newName);
        }
        this.symbols.renameSymbol(symbol, name);
    }

    /**
     * Associate a new definition with a symbol record. Idenifies the record to
     * which the definition should be applied in case the definition has changed
     * and the record is used to find the correct symbol id.
     *
     * @param symbol
     *            the symbol record.
     * @param definition
     *            the new definition to associate with the symbol.
     */
    public void setDefinition(Symbol symbol, SymbolDefinition definition)
    {
        this.symbols.replaceKey(symbol.getDefinition(), definition);
    }

    /** Return symbol name */
    public String getSymbolName(Symbol symbol)
    {
        return (this.symbols.getSymbolName(symbol));
    }

    /** Return symbol id */
    public int getSymbolId(Symbol symbol)
    {
        return (this.symbols.getIndex(symbol));
    }

    /** Return symbol definition binding */
    public SymbolInfo getSymbolBinding(Symbol symbol)
    {
        return (this.symbols.getSymbolInfo(symbol));
    }

}
