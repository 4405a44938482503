/*
 * Extracts the image height and width from JPEG bytes. The constructor splits the bytes into
 * segments with JpegSegmentReader, then parses the header of each start-of-frame segment. Width
 * and height stay -1 if no such segment exists. A read past a segment's end is logged, not thrown,
 * and whatever was parsed before it is kept.
 */
package com.talvara;

import java.util.List;

/**
 * Reads the frame dimensions of a JPEG image.
 */
public class JpegFrameReader implements JpegMarkers
{
	/**
	 * The JPEG data.
	 */
	private byte[] data = null;
	
	/**
	 * Position in the src.
	 */
	private int pos = 0;
	
	private int height = -1, width = -1, frameType = 0;
	
	List segments = null;
	/**
	 * Reads JPEG from a byte array.
	 */
	public JpegFrameReader(byte[] src)
	{
		try {
			segments = new JpegSegmentReader(src).getSegments();
			scanSegments();
		}
		catch (IndexOutOfBoundsException e) {
			log.error("Premature EOF in JPEG image");
		}
		data = null;
	}
	
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	
	private int readUnsigned(byte[] b, int position)
	{
		int cand = b[position];
		// Java bytes are signed, so adding 256 maps, for example, -1 to 255.
		if (cand < 0) cand += 256;
		return cand;
	}
	
	private int readUnsignedShort(byte[] b, int position)
	{
		return	(readUnsigned(b, position) << 8) +
				readUnsigned(b, position + 1);
	}


	void readFrameHeader(byte[] b)
	{
	  int length;

	  length = readUnsignedShort( b, 2 );

	  int precision = readUnsigned( b, 4 );
	  height = readUnsignedShort( b, 5 );
	  width = readUnsignedShort( b, 7 );

	  // The header length must be 8 plus 3 bytes per component, with the component count at offset
	  // 9; for example, 3 components give 17. A mismatch is only logged.
	  if(length != (8 + readUnsigned( b, 9 ) * 3))
		  log.error("Bogus SOF marker length");
	}

	/**
	 * Scans the segments for useful data.
	 */
	private void scanSegments()
	{
		for (int i = 0; i < segments.size(); ++i)
		{
			byte[] segment = (byte[]) segments.get(i);
			int type = readUnsigned(segment, 1);

			switch ( type )
			{
				// Start-of-frame markers.
				case 192:
				case 193:
				case 194:
				case 195:
				case 197:
				case 198:
				case 199:
				case 201:
				case 202:
				case 203:
				case 205:
				case 206:
				case 207:
					// Start of frame.
					readFrameHeader(segment);
					// A later frame segment overwrites the width, height and type from earlier
					// ones.
					frameType = type;
					break;
			}
		}
	}
	
	protected static Logger2 log = LogFactory2.getLog(JpegFrameReader.class);
}
