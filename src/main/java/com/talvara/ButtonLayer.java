/*
 * Reads, writes and prints button layer records, each a flags byte, a 16-bit id, a 16-bit layer
 * and a transform matrix. readAll and writeAll handle a whole list that ends with a single zero
 * byte. The nonzero byte that readAll reads ahead is passed into the stream constructor as the
 * flags, so no byte is read twice. write emits the fields in the same order the stream constructor
 * reads them.
 */
package com.talvara;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Layer record: flags, id, layer and a transform matrix.
 *
 */
public class ButtonLayer implements Serializable {

  protected int id;

  protected int layer;

  protected TransformMatrix payload;

  protected int flags;

  public int getId() {
    return id;
  }

  public int getLayer() {
    return layer;
  }

  public TransformMatrix getPayload() {
    return payload;
  }

  public int getFlags() {
    return flags;
  }

  public static Vector readAll(SwfInputStream in) throws IOException {
    Vector memento = new Vector();
    int marker = 0;
    // The loop ends at the first zero byte, and that byte is consumed. Any other value starts a
    // record and becomes its flags; an immediate zero gives an empty Vector.
    while ((marker = in.readUI8()) != 0) {
      memento.addElement(new ButtonLayer(in, marker));
    }
    return memento;
  }

  public static void writeAll(BinaryOutput out, Vector records) throws IOException {
    for (Enumeration i = records.elements(); i.hasMoreElements(); ) {
      ((ButtonLayer)i.nextElement()).write(out);
    }
    // This zero ends the list, so readAll stops at the same point when the output is read back.
    out.writeByte(0);
  }

  public ButtonLayer(int id, int layer, TransformMatrix matrix, int flags) {
    this.id = id;
    this.layer = layer;
    payload = matrix;
    this.flags = flags;
  }

  protected ButtonLayer(SwfInputStream in, int marker) throws IOException {
    flags = marker;
    id = in.readUI16();
    layer = in.readUI16();
    payload = new TransformMatrix(in);
  }

  protected void write(BinaryOutput out) throws IOException {
    out.writeByte(flags);
    out.writeShort(id);
    out.writeShort(layer);
    payload.write(out);
  }

  public String toString() {
    StringBuffer printForm = new StringBuffer();
    printForm.append("layer=").append(layer);
    printForm.append(" id=").append(id);
    // Flags print in binary, so 5 shows as "101".
    printForm.append(" flags=").append(Integer.toBinaryString(flags));
    printForm.append(" ").append(payload);
    return printForm.toString();
  }
}
