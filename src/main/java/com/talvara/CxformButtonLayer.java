/*
 * Button layer record that also carries a color transform with alpha. readAll reads records until
 * it meets a zero flags byte, and the stream constructor reads the base layer fields and then the
 * transform. writeAll writes each record in that same order and closes the list with a zero byte.
 */
package com.talvara;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * BUTTONRECORD
 */
public class CxformButtonLayer extends ButtonLayer
{
  // Contents of action layer
  protected AlphaColorTransform actions;
  
  public AlphaColorTransform getColorTransform()
  {
    return actions;
  }

  // Read all the actions
  public static Vector readAll(SwfInputStream swf) throws IOException
  {
    Vector v = new Vector();
    int flags = 0;
    // The flags byte doubles as the terminator, so an empty list is stored as a single zero byte.
    while ((flags = swf.readUI8()) != 0) {
      v.addElement(new CxformButtonLayer(swf, flags));
    }
    return v;
  }

  // Write all the actions
  public static void writeAll(BinaryOutput bout, Vector v) throws IOException
  {
    for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
      CxformButtonLayer b = (CxformButtonLayer)e.nextElement();
      b.write(bout);
    }
    bout.writeByte(0);    // Terminator
  }

  
  public CxformButtonLayer(int flags,
					  int key,
                      TransformMatrix symbol,
                      AlphaColorTransform actions,
                      int depth)
  {
    super(key, depth, symbol, flags);
    this.actions = actions;
  }

  /** Read a button-specific layer record */
  protected CxformButtonLayer(SwfInputStream swf, int flags)
    throws IOException
  {
    // The base fields are read before the transform, and write keeps that order.
    super(swf, flags);
    actions = new AlphaColorTransform(swf);
  }

  protected void write(BinaryOutput out)
    throws IOException
  {
    super.write(out);
    actions.writeColorTransform(out);
  }

  public String toString()
  {
    return super.toString() + " " + actions;
  }


}
