package com.talvara;

/**
 * Marker interface.
 */
public interface Tagged
{
	//interface only
}
