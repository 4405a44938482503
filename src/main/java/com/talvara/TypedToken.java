/*
 * A NamedEntity that also exposes an integer type through getType.
 */
package com.talvara;

public interface TypedToken extends NamedEntity {
    int getType();
}
