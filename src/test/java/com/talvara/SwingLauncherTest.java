/*
 * Drives a SwingLauncher window with a RecordingEngine in place of the real engine, so clicks only
 * record which conversion was asked for and on which thread. Each step runs on the Swing event
 * thread or waits for it, and the test is skipped when there is no display.
 */
package com.talvara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class SwingLauncherTest {
    /** An engine that records the conversions it is asked for and the thread they run on. */
    static class RecordingEngine extends KineticFusion {
        /**
         * Both fields are guarded by the engine's monitor: record sets them and wakes await, which
         * takes call and clears it.
         */
        String call;
        Thread thread;

        public boolean convertToRvml(String in, String out) {
            return record("toXML " + in + " " + out);
        }

        protected boolean convertToSwf(String in, String out) {
            return record("toSWF " + in + " " + out);
        }

        private synchronized boolean record(String what) {
            call = what;
            thread = Thread.currentThread();
            notifyAll();
            return true;
        }

        /**
         * Polls every 100 ms for up to 10 s and returns null on timeout, which fails the calling
         * assertion. Clearing call makes the next await wait for a new conversion.
         */
        synchronized String await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (call == null && System.currentTimeMillis() < end)
                wait(100);
            String c = call;
            call = null;
            return c;
        }
    }

    @Test
    public void theWindowBrowsesConvertsOnTheTaskThreadShowsTheLogAndCloses() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        RecordingEngine engine = new RecordingEngine();
        final SwingLauncher window = new SwingLauncher();
        window.launch(engine, "movie.swf");
        assertEquals("movie.swf", window.swfField.getText());

        // Browse for the RVML file: the chooser opens over the window, and approving fills the field.
        final File chosen = new File(System.getProperty("java.io.tmpdir"), "movie.rvml");
        // The RVML browse button is found by its position, the sixth child of the first panel, so
        // a change to that layout breaks this lookup.
        final JButton rvmlBrowse = (JButton) ((java.awt.Container) window.getContentPane().getComponent(0)).getComponent(5);
        // The click is queued on the event thread instead of being made here, because opening the
        // chooser may not return until it is closed, and this thread has to stay free to approve
        // it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                rvmlBrowse.doClick();
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!window.fileChooser.isShowing() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.fileChooser.setSelectedFile(chosen);
                window.fileChooser.approveSelection();
            }
        });
        // Runs nothing, but waits until the events queued by the approval have run, so the field
        // has been updated before it is read.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertEquals(chosen.getAbsolutePath(), window.rvmlField.getText());

        window.exportButton.doClick();
        assertEquals("toXML movie.swf " + chosen.getAbsolutePath(), engine.await());
        assertTrue(engine.thread instanceof TaskRunner);
        // The button is off while a task runs: its event is handed on directly.
        window.handleAction(new java.awt.event.ActionEvent(window.saveButton, 0, "save"));
        // Save passes the RVML file first and the SWF file second, the reverse of export.
        assertEquals("toSWF " + chosen.getAbsolutePath() + " movie.swf", engine.await());

        LogFactory2.getLog(SwingLauncherTest.class).info("shown in the window");
        // The message is expected in the area as soon as info returns.
        assertTrue(window.outputArea.getText().contains("shown in the window"));

        // The popup on the log clears it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // A press at (5, 5) with the popup-trigger flag set, dispatched on the event
                // thread like a real click.
                window.outputArea.dispatchEvent(new MouseEvent(window.outputArea, MouseEvent.MOUSE_PRESSED,
                        System.currentTimeMillis(), 0, 5, 5, 1, true));
            }
        });
        for (Component c : ((JPopupMenu) findPopup(window)).getComponents())
            if (c instanceof JMenuItem && "Clear All".equals(((JMenuItem) c).getText()))
                ((JMenuItem) c).doClick();
        assertEquals("", window.outputArea.getText());

        // Closing is expected to dispose the window, which makes it no longer displayable.
        window.closeButton.doClick();
        assertFalse(window.isDisplayable());
    }

    /**
     * Reads the private menu field of the log's PopupMouseAdapter by reflection and checks that it
     * is showing. The test fails if the area has no such listener.
     */
    private static JPopupMenu findPopup(SwingLauncher window) {
        for (java.awt.event.MouseListener l : window.outputArea.getMouseListeners())
            if (l instanceof PopupMouseAdapter) {
                try {
                    java.lang.reflect.Field f = PopupMouseAdapter.class.getDeclaredField("menu");
                    f.setAccessible(true);
                    JPopupMenu menu = (JPopupMenu) f.get(l);
                    assertTrue(menu.isVisible());
                    return menu;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        throw new AssertionError("no popup on the log");
    }
}
