package com.talvara;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads video data from a stream into a single frame.
 */
public class VideoHandlerAdapter extends ForwardingHandler {

	protected static Logger2 LOG = LogFactory2.getLog(VideoHandlerAdapter.class);
	
	protected BitmapDataTag frame;
	protected int format;
	
	public VideoHandlerAdapter() {
		super(null);
	}
	
	public VideoDefinition getFrame() {
		return frame;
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
		SoundTagDecoder assembler = new SoundTagDecoder(this);
		TagReader reader = new TagReader(assembler, in);
		reader.readFile();
		// Success means tagDefineVideoStream ran at least once and created a frame.
		return (frame != null);
	}

	/**
	 * Handle the start of a frame.
	 */
	public void tagDefineVideoStream(int tag, int width, int height, int encoding, byte[] buf) 
			throws IOException {
		frame = new BitmapDataTag(width, height, encoding, format, buf);
	}
	
	/**
	 * Handle the raw data in a frame.
	 */
	public void tagVideoFrame(int tag, byte[] tagData) throws IOException {
		// Needs tagDefineVideoStream to have run first; before that frame is null.
		frame.addDataChunk(tagData);
	}
	
}
