/*
 * Pairs a sound stream with a start and end frame, ordering records by start frame. compareTo
 * never returns 0 between two records, so equal starts stay distinct in a TreeSet.
 */
package com.talvara;

public class StreamRange implements Comparable {
	protected SoundStreamSource stream;
	protected int startFrame;
	protected int endFrame;

	public StreamRange(SoundStreamSource stream, int startFrame, int endFrame) {
		this.stream = stream;
		this.startFrame = startFrame;
		this.endFrame = endFrame;
	}

	public int compareTo(Object obj) {
		if (obj instanceof StreamRange) {
			return (this.startFrame < ((StreamRange) obj).startFrame) ? -1 : 1;
		}
		return 0;
	}
}
