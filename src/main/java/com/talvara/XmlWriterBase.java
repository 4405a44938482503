/*
 * Base for XML writers that pass output to an XmlStreamWriter and keep a stack of open tag names,
 * so writeEndElement can close elements by name. Each writeStartElement must be matched by
 * writeEndElement in reverse order. writeEmptyElement opens and closes a tag at once without
 * touching the stack. The constructor rejects a null writer with NotActiveException.
 */
package com.talvara;

import java.io.IOException;
import java.io.NotActiveException;
import java.util.ArrayList;
import java.util.List;

abstract public class XmlWriterBase {
  protected XmlStreamWriter writer;
  protected boolean elementOpen = false;
  protected List openElements = new ArrayList();

  protected XmlWriterBase(XmlStreamWriter writer) throws IOException {
    if (writer == null)
      throw new NotActiveException("No XMLStreamWriter currently defined");

    this.writer = writer;
  }

  protected void startDocument() throws IOException {
    writer.writeProlog();
  }

  protected void flush() throws IOException {
    this.writer.flush();
  }
  
  protected void writeText(String text) throws IOException {
    writer.writeText(text);   
  }  

  protected void writeEmptyElement(String tagName, String attrs[])
      throws IOException {

    writer.writeStartElement(tagName, attrs);
    writer.writeEndElement(tagName);
  }

  protected void writeStartElement(String tagName, String attrs[])
      throws IOException {

    this.openElements.add(tagName);

    writer.writeStartElement(tagName, attrs);
  }

  /**
   * Removes the most recently opened tag: after starting a and then b, two calls close b and then
   * a. It throws IOException when no element is open.
   */
  protected void writeEndElement() throws IOException {
    if (this.openElements.isEmpty())
      throw new IOException("Ending XML element without start");

    String tagName = (String) openElements.remove(this.openElements.size() - 1);

    writer.writeEndElement(tagName);
  }

  /**
   * Writes only the CDATA start marker, which endCdata closes with the CDATA end.
   */
  protected void startCdata() throws IOException {
    writer.writeCdataStart();
  }

  protected void endCdata() throws IOException {
    writer.writeCdataEnd();
  }
}
