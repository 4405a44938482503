/*
 * Base for serializable shape parts that can be visited, or applied to a ShapeWriter with a style
 * state.
 */
package com.talvara;

import java.io.IOException;
import java.io.Serializable;

public abstract class ShapeElement implements Serializable {
    public abstract Object accept(Visitor v, Object p) throws Exception;
    public abstract void apply(ShapeWriter v, ShapeStyleState p) throws IOException;
}
