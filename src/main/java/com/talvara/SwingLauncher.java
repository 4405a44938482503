/*
 * Builds the converter window: two path fields with file browsers, two conversion buttons, a Close
 * button and a read-only log area that scrolls to the bottom as text arrives. The constructor only
 * sets the title, so launch must be called to lay out the window, start the background runner and
 * show it. Conversion clicks reach handleAction, which reads both paths and submits an export or
 * save task to the runner. beginTask and endTask switch the two conversion buttons off and on
 * through the event thread.
 */
package com.talvara;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The window: an SWF and an RVML path, the two conversions between them, and the log.
 */
public class SwingLauncher extends JFrame {
    KineticFusion engine;
    JFileChooser fileChooser = new JFileChooser();
    JTextArea outputArea = new JTextArea(20, 70);
    JTextField swfField = new JTextField(40);
    JTextField rvmlField = new JTextField(40);
    JButton exportButton = new JButton("SWF to RVML");
    JButton saveButton = new JButton("RVML to SWF");
    JButton closeButton = new JButton("Close");
    /**
     * Single background runner for every conversion; launch starts it and handleAction feeds it.
     */
    private TaskRunner runner = new TaskRunner();

    public SwingLauncher() {
        super("KineticFusion");
    }

    /**
     * A non-null file pre-fills the SWF path; the RVML path starts empty.
     */
    public void launch(KineticFusion kf, String file) {
        engine = kf;
        if (file != null)
            swfField.setText(file);

        // One forwarder serves both conversion buttons; handleAction tells them apart by event
        // source.
        ActionForwarder forwarder = new ActionForwarder(this, this);
        exportButton.addActionListener(forwarder);
        saveButton.addActionListener(forwarder);
        closeButton.addActionListener(new CloseAction(this, this));

        JButton swfBrowse = new JButton("Browse...");
        swfBrowse.addActionListener(new BrowseFileAction(this, this, swfField,
                new ExtensionFileFilter(this, new String[] {".swf"}, "SWF files (*.swf)")));
        JButton rvmlBrowse = new JButton("Browse...");
        rvmlBrowse.addActionListener(new BrowseFileAction(this, this, rvmlField,
                new ExtensionFileFilter(this, new String[] {".rvml", ".xml"}, "RVML files (*.rvml, *.xml)")));

        // Two rows of label, field and browse button, filled row by row in the order added.
        JPanel paths = new JPanel(new GridLayout(2, 3));
        paths.add(new JLabel("SWF file"));
        paths.add(swfField);
        paths.add(swfBrowse);
        paths.add(new JLabel("RVML file"));
        paths.add(rvmlField);
        paths.add(rvmlBrowse);

        JPanel buttons = new JPanel();
        buttons.add(exportButton);
        buttons.add(saveButton);
        buttons.add(closeButton);

        outputArea.setEditable(false);
        JPopupMenu popup = new JPopupMenu();
        popup.add(new CopyAction(outputArea));
        popup.add(new ClearAction(outputArea));
        outputArea.addMouseListener(new PopupMouseAdapter(this, popup));
        final JScrollPane scrollPane = new JScrollPane(outputArea);
        // Each insert schedules a scroll to the area's current height, deferred with invokeLater
        // so it runs after the inserted text is laid out.
        outputArea.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                SwingUtilities.invokeLater(new ViewportScroller(SwingLauncher.this,
                        new Point(0, outputArea.getHeight()), scrollPane.getViewport()));
            }

            public void removeUpdate(DocumentEvent e) {
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        // Routes log output into the text area, so task messages show up in the window.
        LogFactory2.addSink(new TextAreaSink(outputArea));

        getContentPane().add(paths, BorderLayout.NORTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        // Started before the window becomes visible, so the first click can already submit a task.
        runner.start();
        setVisible(true);
    }

    /**
     * Paths are read at click time; Close has its own listener and any other source is ignored.
     */
    void handleAction(ActionEvent e) {
        if (e.getSource() == exportButton)
            runner.submit(new ExportTask(this, swfField.getText(), rvmlField.getText()));
        else if (e.getSource() == saveButton)
            runner.submit(new SaveTask(this, swfField.getText(), rvmlField.getText()));
    }

    void beginTask() {
        setButtonsEnabled(false);
    }

    void endTask() {
        setButtonsEnabled(true);
    }

    /**
     * Runs through invokeLater so any thread may call it; the Close button is never disabled.
     */
    private void setButtonsEnabled(final boolean enabled) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                exportButton.setEnabled(enabled);
                saveButton.setEnabled(enabled);
            }
        });
    }
}
