/*
 * Copies a time slice of an MPEG audio stream into an embedded MP3 sound. The first frame fixes
 * sample rate, samples per frame and stereo, whole frames are skipped up to the start, then frames
 * follow a two-byte header until the length or stream runs out. Any exception is printed and
 * yields null.
 */
package com.talvara;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FrameExtractor {
	protected InputStream input;
	public FrameExtractor(InputStream src){
		input=src;
	}
	
	public SoundTag extractFrames(double startAt, double length) {
		//first we work out come constants
		ByteArrayOutputStream byteStream=new ByteArrayOutputStream(20000);//buff size
		int currentFrame=0;
		EmbeddedSound result=null;
		try{
//			First we read the first frame
			MpegFrame curFrame=MpegFrame.readFrame(input);
			int sampesPerFrame = curFrame.getSamplesPerFrame();
			int samplesPerSecond = curFrame.getSampleRate();
			// Integer division truncates: 44100 / 1152 gives 38, so startAt 2.5 skips 95 frames
			// and length 1.0 copies 38.
			int framesPerSecond = samplesPerSecond/sampesPerFrame;
			boolean stereo = curFrame.isStereo();
			int soundRate = 0;// 3 = 44kHz, 2 = 22kHz, 1 = 11kHz, 0 = lower
			
			// For example, 48000 maps to 3, 32000 to 2, 16000 to 1 and 8000 to 0.
			if(samplesPerSecond >= 44000){
				soundRate = 3;
			}else if(samplesPerSecond >= 22000){
				soundRate = 2;
			}else if(samplesPerSecond >= 11000){
				soundRate = 1;
			}
			
			AudioCodec audCodec = AudioCodec.MP3;
			
			int startAtFrame = (int)(startAt*framesPerSecond);
			int frameLength;
			// A zero or negative length copies every frame to the end of the stream.
			if(length > 0){
				frameLength = (int)(length*framesPerSecond);
			}else{
				frameLength = Integer.MAX_VALUE;
			}
			int skippedFrames = 0;
			// if we are starting at anything other than 0
			while(skippedFrames < startAtFrame && curFrame !=null ){
				curFrame=MpegFrame.readFrame(input);
				skippedFrames++;
			}
			
			if(curFrame==null){
				return null;
			}
//			Now write out the tag header
			byteStream.write(0);
			byteStream.write(0x06);
			
			while(curFrame !=null && frameLength > 0){
				curFrame.writeFrame(byteStream);
				curFrame=MpegFrame.readFrame(input);
				frameLength--;
				currentFrame++;
			}

			byteStream.flush();
			byte[] allTheFrames=byteStream.toByteArray();
			result= new EmbeddedSound(audCodec,soundRate,true,stereo,
					currentFrame*sampesPerFrame,allTheFrames);
			byteStream.close();
			
		}catch(Exception e){
			System.out.println("Whoops just got exception"+e+" After "+currentFrame +" Frames");
			e.printStackTrace();
		}
		return result;
	}
}
