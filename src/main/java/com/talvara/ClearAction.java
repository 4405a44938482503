/*
 * Swing action labelled "Clear All" that empties the text area it was built with.
 */
package com.talvara;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;

final class ClearAction extends AbstractAction {
    public ClearAction(JTextArea a) {
        super("Clear All");

        editor = a;
    }

    public void actionPerformed(ActionEvent e) {
        editor.setText("");
    }

    protected JTextArea editor;
}
