package com.talvara;

import java.io.IOException;
import java.io.Serializable;

public final class NullSymbol extends SymbolDefinition implements Serializable {
	protected static Logger2 log = LogFactory2.getLog(NullSymbol.class);
	/**
	 * Shared instance. Writing or visiting it only logs an error and fails.
	 */
	public static final NullSymbol INSTANCE = new NullSymbol();

	/**
	 * Returns the type of the tag
	 */
	public SymbolType getKind() {
		return SymbolType.NULL_SYMBOL;
	}

	/**
	 * Writes out a message indicating that there was a failure.
	 */
	protected int writeDefinition(MovieOutput parent, int handle, String document)
			throws IOException {
		log.error("Call to define NULL symbol for Symbol name: " + document);
		// Returns -1 instead of a handle, and nothing is written.
		return -1;
	}

	public Object accept(Visitor visitor, Object arg) throws Exception {
		log.error("Attempt to visit NULL symbol");
		// Visiting always throws, after logging.
		throw new UnsupportedOperationException("Attempt to visit NULL_SYMBOL");
	}
}
