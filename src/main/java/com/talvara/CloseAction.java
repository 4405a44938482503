/*
 * Listener that disposes the launcher given as the second constructor argument on any action.
 */
package com.talvara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseAction implements ActionListener {
    CloseAction(SwingLauncher outer, SwingLauncher s) {
        super();

        owner = s;
    }

    public void actionPerformed(ActionEvent e) {
        owner.dispose();
    }

    SwingLauncher owner;
}
