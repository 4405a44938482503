package com.talvara;

import java.util.Iterator;
import java.util.List;

/**
 * The frames of a movie or sprite, the current one open for commands, and its sound streams.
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
