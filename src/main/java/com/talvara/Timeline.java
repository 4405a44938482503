package com.talvara;

import java.util.Iterator;
import java.util.List;

/**
 * Ordered collection of SoundStreamSource holders, with a list view and a root action list.
 */
public interface Timeline
{

	public int size();

	public Iterator iterator();

	public Iterator iteratorFrom(int depth);

	public void endFrame();

	public void add(SoundStreamSource holder);
	
	public List asList();
	
	public Frame getCurrentFrame();
	
	public void compact();

}
