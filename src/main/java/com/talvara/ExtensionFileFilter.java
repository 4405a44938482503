/*
 * Swing file filter that accepts every directory, so folders stay browsable, and any file whose
 * name ends with one of the listed extensions.
 */
package com.talvara;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter which matches file extensions
 */
class ExtensionFileFilter extends FileFilter {

    private String[] extensions;
    private String description;

    ExtensionFileFilter(SwingLauncher outer, String[] extensions, String description) {
    this.extensions = extensions;
    this.description = description;
    }

    public boolean accept(File file) {
    if (file.isDirectory()) return true;
    String filename = file.getName();
    for (int i = 0, n = extensions.length; i < n; i++) {
        // Only the file name is lowercased, so extensions must be lower case: "Scene.SVG" matches
        // ".svg" but never ".SVG".
        if (filename.toLowerCase().endsWith(extensions[i])) return true;
    }
    return false;
    }

    public String getDescription() { return description; }
}
