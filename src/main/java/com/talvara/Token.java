/*
 * Token holding text plus two ints reported as start and end. getStart and setStart use the column
 * field, while getEnd and setEnd use line, so toString prints the end value as line= and the start
 * value as col=. The String constructor sets only the text, and the int and String constructor
 * also sets index.
 */
package com.talvara;

public class Token extends BaseToken {
  protected String text = null;
  protected int line;
  protected int column;

  public Token() {
    super();
  }

  public Token(int index, String text) {
    this.index = index;

    setText(text);
  }

  public Token(String text) {
    this.text = text;
  }

  public int getEnd() {
    return line;
  }

  public String getText() {
    return text;
  }

  public void setEnd(int line) {
    this.line = line;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();

    buffer.append("[\"").append(getText()).append("\",<").append(index).append(
        ">,").append("line=").append(line).append(",").append("col=").append(
        column).append("]");

    return buffer.toString();
  }

  public int getStart() {
    return column;
  }

  public void setStart(int column) {
    this.column = column;
  }
}
