package com.talvara;

/**
 * A node or token that stands for a plain name.
 */
public interface NamedEntity extends Visitable {
    String getName();
}
