package com.talvara;

/**
 * ParserFactory creates ParserImpl parsers and StorageImpl serializers
 * that share this factory's symbol table.
 */
public class ParserFactory extends BaseMapping {

    public ParserFactory(String basePackage, String source) {

        super(basePackage, source);

    }

    /**
     * Parsers and serializers from one factory share the same symbol table object.
     */
    protected AbstractParser createParser(LookaheadBuffer t) {
        ParserImpl parser = new ParserImpl(t);
        parser.setSymbolTable(symbolTable);
        return parser;
    }

    /**
     * Gets the same symbol table as the parsers, so both work against one set of symbols.
     */
    protected Storage createSerializer(ValueSupplier source) {
        StorageImpl storage = new StorageImpl(source);
        storage.setSymbolTable(symbolTable);
        return storage;
    }

    protected int getFlags() {
        return 7;
    }

}
