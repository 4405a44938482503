package com.talvara;

/*
 * Marker interface for operands
 */
public interface Operand extends Marker
{
}
