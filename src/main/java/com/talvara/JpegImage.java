package com.talvara;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
  * Tag which just holds a byte[] as data (such as a jpeg image)
  * 
  */

public class JpegImage extends ParsedBytes {

public JpegImage(byte [] buf){
	super(buf);
}

	/**
	 * Reads src to its end and closes it. An IOException is logged and leaves data as an empty
	 * array.
	 */
	public JpegImage(InputStream src){
		try{
		    ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] tmpData=new byte[2048];
			int count=0;
			try{
				while((count=src.read(tmpData))>0){
					baos.write(tmpData,0,count);
				}
			}finally{
				src.close();
			}
			data=baos.toByteArray();
		}catch(IOException exc){
			log.error("Error retrieving image from stream",exc);
			data=new byte[0];
		}
	}

 	public MediaKind getMediaKind() { return MediaKind.JPEG2; }
	/**
	 *  writes the data at the given position
	 *  @param out the emitter to write the record to
	 *  @param tail the position to write at
	 *  @return the given position
	 */
	protected int writeDefinition(MovieOutput out, int tail,String fileName) throws IOException {
		out.getTagWriter().tagDefineBitsJpeg2(tail,data);
		return tail;
	}

	public Object accept(Visitor v, Object a)	throws Exception {
		return v.visit(this,a);
	}

}
