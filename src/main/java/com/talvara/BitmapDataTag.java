package com.talvara;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bitmap data tag with optional additional data chunks.
 */
public class BitmapDataTag extends VideoDefinition
{ 
  protected byte[] data;
  List dataChunks = new ArrayList();
  
  public BitmapDataTag(int kind,
                   int height,
                   int format,
                   int width,
                   byte[] data)
  {
    super(kind,height,format,width);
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
   * The main range is written first, then each extra chunk under the same c, which is returned
   * unchanged.
   */
  protected int writeDefinition(MovieOutput out, int c, String fontName)
    throws IOException
  {
    SwfTagWriter swf = out.getTagWriter();
    swf.tagDefineVideoStream(c, format, width, height, data);
    
    for (Iterator ii = dataChunks.iterator(); ii.hasNext(); ) {
       byte[] ch = (byte[])ii.next();
       swf.tagVideoFrame(c, ch);
    }

    return c;
  }

      
    
  public Object accept(Visitor v, Object context) throws Exception {  
    return v.visit(this, context);
  }
}
