package com.talvara;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads video data from a stream into a single frame.
 */
public class VideoLoader extends ForwardingHandler {

	protected static Logger2 LOG = LogFactory2.getLog(VideoLoader.class);
	
	protected VideoStream video;
	protected int codec;
	
	public VideoLoader() {
		super(null);
	}
	
	public VideoDefinition getVideo() {
		return video;
	}
	
	/**
	 * Any exception from parsing or closing is logged and reported as false; the stream is closed
	 * either way.
	 */
	public boolean load(InputStream in, String fileName) throws IOException {
		boolean success = true;
		try {
			try {
				success = parse(in);
			} finally {
				in.close();
			}
		} catch (Exception ioe) {
			LOG.error("Got Exception when loading in video " + fileName, ioe);
			success = false;
		}
		return success;
	}
	
	protected boolean parse(InputStream in) throws IOException {
		SwfTagDecoder assembler = new SwfTagDecoder(this);
		TagReader reader = new TagReader(assembler, in);
		reader.readFile();
		// Success means tagDefineVideoStream ran at least once and created a video.
		return (video != null);
	}

	/**
	 * Handle the start of a frame.
	 */
	public void tagDefineVideoStream(int id, int frames, int width, int height, byte[] data) 
			throws IOException {
		video = new VideoStream(frames, width, height, codec, data);
	}
	
	/**
	 * Handle the raw data in a frame.
	 */
	public void tagVideoFrame(int tag, byte[] tagData) throws IOException {
		// Needs tagDefineVideoStream to have run first; before that video is null.
		video.addDataChunk(tagData);
	}
	
}
