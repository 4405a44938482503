/*
 * Browse-button listener that lets the user pick a file in the launcher's shared file chooser,
 * shown with the given filter, and then writes the chosen file's absolute path into the text
 * field.
 */
package com.talvara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

class BrowseFileAction implements ActionListener {
    FileFilter filter;
    JTextField pathField;
    BrowseFileAction(SwingLauncher outer, SwingLauncher s, JTextField f, FileFilter ff){
    super();
    filter = ff;
    pathField = f;
    owner = s;
    }

    public void actionPerformed(ActionEvent e) {
    owner.fileChooser.setFileFilter(filter);

    // We try to be somewhat intelligent about setting the default file
    String fname = pathField.getText();
    // Text naming an existing file, or a file whose parent folder exists, is preselected; other
    // non-empty text leaves the chooser's earlier selection in place.
    if (fname.length() > 0) {
        File f = new File(fname);
        if (f.exists() || (f.getParentFile() != null && f.getParentFile().exists())) {
        owner.fileChooser.setSelectedFile(f);
        // If the filter rejects the preselected file, the chooser falls back to its accept-all
        // filter with an empty selection.
        if (!filter.accept(f)) {
            owner.fileChooser.resetChoosableFileFilters();
            owner.fileChooser.setSelectedFile(new File(""));
        }
        }
    } else
        owner.fileChooser.setSelectedFile(new File(""));
    if (owner.fileChooser.showOpenDialog(owner) ==
        JFileChooser.APPROVE_OPTION) {
        File file = owner.fileChooser.getSelectedFile();
        if (file != null) {
        pathField.setText(file.getAbsolutePath());
        }
    }
    // Runs after both approve and cancel, so the shared chooser keeps no filter for its next use.
    owner.fileChooser.resetChoosableFileFilters();
    }
    SwingLauncher owner;
}
