/*
 * Swing action labelled "Copy" that copies the text area's selected text to the system clipboard.
 */
package com.talvara;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;

final class CopyAction extends AbstractAction {
    public CopyAction(JTextArea a) {
        super("Copy");

        editor = a;
    }

    public void actionPerformed(ActionEvent e) {
        editor.copy();
    }

    protected JTextArea editor;
}
