/*
 * Runnable that scrolls the given viewport by setting its view position to the stored point each
 * time it runs.
 */
package com.talvara;

import java.awt.Point;

import javax.swing.JViewport;

class ViewportScroller implements Runnable {

    public void run() {
        viewport.setViewPosition(position);
    }

    ViewportScroller(SwingLauncher outer, Point wherePos, JViewport vp) {
        super();

        position = wherePos;
        viewport = vp;
    }

    private Point position;

    private JViewport viewport;
}
