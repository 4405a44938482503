package com.talvara;

/**
 * Base of the fill styles. Declares no members of its own.
 */
public abstract class AbstractFillStyle
  extends ShapeElement
{
}
