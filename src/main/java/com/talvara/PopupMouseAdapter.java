/*
 * Shows the given popup menu over the launcher's output area, at the mouse point, when a mouse
 * event is the platform's popup trigger. All three handlers check because some platforms raise the
 * trigger on press and others on release.
 */
package com.talvara;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

final class PopupMouseAdapter extends MouseAdapter {

    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger())
            menu.show(launcher.outputArea, e.getX(), e.getY());
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
            menu.show(launcher.outputArea, e.getX(), e.getY());
    }

    public void mouseClicked(MouseEvent e) {
        if (e.isPopupTrigger())
            menu.show(launcher.outputArea, e.getX(), e.getY());
    }

    PopupMouseAdapter(SwingLauncher owner, JPopupMenu m) {
        super();
        launcher = owner;
        menu = m;
    }

    final SwingLauncher launcher;

    private final JPopupMenu menu;
}
