package com.talvara;

/**
 * Marks a node that stands for a value: operations, and blocks pushed as values (function literals).
 */
public interface Marker {
}
