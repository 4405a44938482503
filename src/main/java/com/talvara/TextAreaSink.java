/*
 * Message sink that appends each message unchanged to a Swing text area; nothing is buffered, so
 * flush is empty.
 */
package com.talvara;

import javax.swing.JTextArea;

public class TextAreaSink implements MessageSink {

    private JTextArea textArea;

    public TextAreaSink(JTextArea textArea) {
        this.textArea = textArea;
    }

    public void write(String msg) {
        textArea.append(msg);
    }

    public void flush() { }
}
