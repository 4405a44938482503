package com.talvara;

/**
 * Adds nothing to ListWrapper and serves only as a distinct type.
 */
public class EmptyStreamNode extends ListWrapper {
}
