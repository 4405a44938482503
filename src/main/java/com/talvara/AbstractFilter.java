package com.talvara;

/**
 * Declares no members of its own; subclasses reach BaseFilter through it.
 */
public abstract class AbstractFilter
  extends BaseFilter
{
}
