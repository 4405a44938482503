package com.talvara;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Video stream definition with its frame data chunks.
 */
public class VideoStream extends VideoDefinition
{ 
  protected byte[] data;
  List dataChunks = new ArrayList();
  
  public VideoStream(int numFrames,
                   int width,
                   int height,
                   int codec,
                   byte[] data)
  {
    super(numFrames,width,height,codec);
    this.data = data;
  }


  /**
   * The array is stored as given. Chunks are written after the main data, in the order they were
   * added.
   */
  public void addDataChunk(byte[] data)
  {
    dataChunks.add(data);
  }

  /**
   * The main range is written first, then each extra chunk under the same id, which is returned
   * unchanged.
   */
  protected int writeDefinition(MovieOutput out, int id, String name)
    throws IOException
  {
    SwfTagWriter swf = out.getTagWriter();
    swf.tagDefineVideoStream(id, format, width, height, data);
    
    for (Iterator ii = dataChunks.iterator(); ii.hasNext(); ) {
       byte[] ch = (byte[])ii.next();
       swf.tagVideoFrame(id, ch);
    }

    return id;
  }

      
    
  public Object accept(Visitor v, Object context) throws Exception {  
    return v.visit(this, context);
  }
}
